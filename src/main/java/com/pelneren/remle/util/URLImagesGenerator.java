/*
 * Builds image and PDF addresses for references, families, offers, news items, the manual and the
 * legal texts. Each address is a base URL joined with path and extension pieces from Constants.
 * Family-based paths have the shape base + IMATGES/F + family code + / + file name + suffix +
 * extension, and most of these methods first zero-pad the family code to three digits. The
 * view-based methods add an underscore and a view number, falling back to a .gif when the
 * reference has no extra views. Each method only returns a string and does not check that the file
 * exists.
 */
package com.pelneren.remle.util;

import android.content.Context;

import com.pelneren.remle.models.Familia;
import com.pelneren.remle.models.Novedad;
import com.pelneren.remle.models.ProductoOferta;
import com.pelneren.remle.models.Referencia;

public class URLImagesGenerator {

    /**
     * Public and mutable: every method here except getUrlImagesInitialView and the two legal PDF
     * methods starts from this value, so reassigning it redirects them. It must end in a slash,
     * because URL_REMLE_IMATGES has none in front.
     */
    public static String urlImages = "http://203.0.113.10:10088/";
    public static String urlImagesAmazon = "http://s3.eu-central-1.amazonaws.com/cdn01.shop.example/";

    /**
     * Pads the family code with leading zeros to at least three digits: 7 becomes 007, and 1234
     * stays as it is. Family 7 with image AB1 gives base + IMATGES/F007/AB1s.jpg. A null ref or
     * familyCode throws.
     */
    public static String getUrlImageReferenciaSmall(Referencia ref) {
        String img_name = ref.refCodImg;
        String family_cod = ref.familyCode;
        while (family_cod.length() < 3) {
            family_cod = "0" + family_cod;
        }

        return urlImages
                + Constants.URL_REMLE_IMATGES
                + Constants.PATH_FAMILIA
                + family_cod
                + Constants.PATH_PROD
                + img_name
                + Constants.PROD_EXTENSION_SMALL
                + Constants.PROD_EXTENSION_IMG_VISTAS;
    }

    /**
     * Without a 360 view this returns the plain .gif. Otherwise the view index is shifted by 4,
     * capped at 15 and written without padding: numVista 0 gives _4.jpg, and 13 becomes 17 and
     * then _15.jpg.
     */
    public static String getUrlImgReferencia360(Referencia ref, int numVista) {
        String img_name = ref.refCodImg;
        String family_cod = ref.familyCode;
        while (family_cod.length() < 3) {
            family_cod = "0" + family_cod;
        }

        if (!ref.vista360) {
            return urlImages
                    + Constants.URL_REMLE_IMATGES
                    + Constants.PATH_FAMILIA
                    + family_cod
                    + Constants.PATH_PROD
                    + img_name
                    + Constants.PROD_EXTENSION_IMG;
        }

        numVista = numVista + 4;

        if (numVista > 15) {
            numVista = 15;
        }

        String vistString = Constants.PATH_IMGS_LANG_INI + String.format("%1$d", numVista);
        return urlImages
                + Constants.URL_REMLE_IMATGES
                + Constants.PATH_FAMILIA
                + family_cod
                + Constants.PATH_PROD
                + img_name
                + vistString
                + Constants.PROD_EXTENSION_IMG_VISTAS;
    }

    /**
     * With no views the plain .gif is returned. Otherwise numVista is taken as zero-based, made
     * one-based, capped at ref.vistas and padded to two digits, then Z marks the zoom file. With
     * vistas 3, numVista 0 gives _01Z.jpg and numVista 5 gives _03Z.jpg.
     */
    public static String getUrlImageReferenciaZoom(Referencia ref, int numVista) {
        String img_name = ref.refCodImg;
        String family_cod = ref.familyCode;
        while (family_cod.length() < 3) {
            family_cod = "0" + family_cod;
        }

        if (ref.vistas == 0) {
            return urlImages
                    + Constants.URL_REMLE_IMATGES
                    + Constants.PATH_FAMILIA
                    + family_cod
                    + Constants.PATH_PROD
                    + img_name
                    + Constants.PROD_EXTENSION_IMG;
        }

        numVista++;

        if (numVista > ref.vistas) {
            numVista = ref.vistas;
        }

        String vistString = Constants.PATH_IMGS_LANG_INI + String.format("%1$02d", numVista);
        return urlImages
                + Constants.URL_REMLE_IMATGES
                + Constants.PATH_FAMILIA
                + family_cod
                + Constants.PATH_PROD
                + img_name
                + vistString
                + Constants.PROD_EXTENSION_ZOOM
                + Constants.PROD_EXTENSION_IMG_VISTAS;
    }

    /**
     * A null ref yields an empty string rather than an exception.
     */
    public static String getUrlPdfReferencia(Referencia ref) {
        if (ref != null) {
            String img_name = ref.refCodImg;
            String family_cod = ref.familyCode;
            while (family_cod.length() < 3) {
                family_cod = "0" + family_cod;
            }
            return urlImages
                    + Constants.URL_REMLE_IMATGES
                    + Constants.PATH_FAMILIA
                    + family_cod
                    + Constants.PATH_PROD
                    + img_name
                    + Constants.PROD_EXTENSION_PDF;
        } else {
            return "";
        }
    }

    /**
     * Appends the label from Utils.getVersion: v.2.1 gives base + IMATGES/MANUALS/app_v.2.1.pdf. A
     * failed version lookup gives app_.pdf.
     */
    public static String getUrlPdfManual(Context ctx) {
        String version = Utils.getVersion(ctx);
        return urlImages
                + Constants.URL_REMLE_MANUALS
                + version
                + Constants.PROD_EXTENSION_PDF;
    }

    /**
     * Same numbering as getUrlImageReferenciaZoom but without the Z suffix: vistas 3 and numVista
     * 1 give _02.jpg.
     */
    public static String getUrlImageReferencia(Referencia ref, int numVista) {
        String img_name = ref.refCodImg;
        String family_cod = ref.familyCode;
        while (family_cod.length() < 3) {
            family_cod = "0" + family_cod;
        }

        if (ref.vistas == 0) {
            return urlImages
                    + Constants.URL_REMLE_IMATGES
                    + Constants.PATH_FAMILIA
                    + family_cod
                    + Constants.PATH_PROD
                    + img_name
                    + Constants.PROD_EXTENSION_IMG;
        }

        numVista++;

        if (numVista > ref.vistas) {
            numVista = ref.vistas;
        }

        String vistString = Constants.PATH_IMGS_LANG_INI + String.format("%1$02d", numVista);
        return urlImages
                + Constants.URL_REMLE_IMATGES
                + Constants.PATH_FAMILIA
                + family_cod
                + Constants.PATH_PROD
                + img_name
                + vistString
                + Constants.PROD_EXTENSION_IMG_VISTAS;
    }

    /**
     * The padded family code appears twice, as the folder and inside the file name: family 7 gives
     * IMATGES/F007/FAM007s.jpg.
     */
    public static String getUrlImageFamiliaSmall(Familia familia) {
        String codigo = familia.id;

        while (codigo.length() < 3) {
            codigo = "0" + codigo;
        }

        return urlImages
                + Constants.URL_REMLE_IMATGES
                + Constants.PATH_FAMILIA
                + codigo
                + Constants.PATH_PROD
                + Constants.PATH_FAMILIA_IMG
                + codigo
                + Constants.PROD_EXTENSION_SMALL
                + Constants.PROD_EXTENSION_IMG_VISTAS;
    }

    /**
     * CODIFAM is used as returned, with no zero padding, so it must already match the folder name.
     */
    public static String getUrlImageOferta(ProductoOferta oferta) {
        String codigo_imagen = oferta.getCODIMA();


        return urlImages
                + Constants.URL_REMLE_IMATGES
                + Constants.PATH_FAMILIA
                + oferta.getCODIFAM()
                + Constants.PATH_PROD
                + codigo_imagen
                + Constants.PROD_EXTENSION_SMALL
                + Constants.PROD_EXTENSION_IMG_VISTAS;
    }

    /**
     * Same layout as getUrlImageOferta, built from the news item's codes.
     */
    public static String getUrlImageNovedad(Novedad novedad) {
        String codigo_imagen = novedad.getCODIMA();

        return urlImages
                + Constants.URL_REMLE_IMATGES
                + Constants.PATH_FAMILIA
                + novedad.getCODIFAM()
                + Constants.PATH_PROD
                + codigo_imagen
                + Constants.PROD_EXTENSION_SMALL
                + Constants.PROD_EXTENSION_IMG_VISTAS;
    }

    /**
     * Uses the second base URL: idioma es gives urlImagesAmazon +
     * IMATGES/FAPP/imagen_unica_es.jpg.
     */
    public static String getUrlImagesInitialView(String idioma) {
        return urlImagesAmazon
                + Constants.URL_REMLE_IMATGES
                + Constants.PATH_IMGS_INI
                + Constants.PATH_PROD
                + Constants.PATH_IMGS_NAME_INI
                + Constants.PATH_IMGS_LANG_INI
                + idioma
                + Constants.PROD_EXTENSION_IMG_VISTAS;
    }

    /**
     * Appends .pdf to the full legal notice URL from Constants; urlImages plays no part here.
     */
    public static String getUrlPdfAvisoLegal(Context ctx) {
        return Constants.URL_REMLE_PDF_LEGAL
                + Constants.PROD_EXTENSION_PDF;
    }

    /**
     * Appends .pdf to the full privacy policy URL from Constants.
     */
    public static String getUrlPdfPrivacidad(Context ctx) {
        return Constants.URL_REMLE_PDF_PRIVACIDAD
                + Constants.PROD_EXTENSION_PDF;
    }
}
