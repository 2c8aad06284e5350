/*
 * Stand-in for the shop's web services and file server, for local runs and tests.
 * Shop: the data loaded from stubs/data/shop.json and every action worked out against it, with the
 * state (sessions, orders, addresses, notice reads, stock) kept in memory for the process's life.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Shop {

    static final int STOCK_48H = 999999;
    static final Set<String> ACTIONS_SERVICE = new HashSet<>(Arrays.asList("Login", "VerificaSessio", "GetDirEnv", "ConNac",
            "ConCpos", "CreaDirEnv", "Consulta", "InfoRef", "RefSus", "GetRefCliN", "MillorPreu", "RefLots"));
    static final Set<String> ACTIONS_WSAPI = new HashSet<>(Arrays.asList("ParamGen", "GetAvisos", "UpAvisos", "Cistella",
            "ModCist", "GetForEnv", "Comanda", "Imports", "GetDele"));
    private static final String[] LOGIN_KEYS = {"CUENTA", "NOM", "MAIL", "IDIOMA", "TIPOPAG", "FORENV", "MAGAT", "VARIS",
            "NIF", "RZSOC", "TELFIX", "TELMOV", "NAC", "CPOS", "DIREC", "OFERTWEB"};
    private static final String[] REF_KEYS = {"NOM", "CODI", "CODIMA", "CODIFAM", "MARCANOM", "TIPORI", "CODILIN", "LINNOM", "FECIMA", "NOVENTA", "360"};

    static final class Line { String ref; int qty; String obs; double price; }

    static final class Order {
        String npedid, anyd, cuenta, forenv, direnv, email = "", obser = "";
        boolean open = true;
        final List<Line> lines = new ArrayList<>();
    }

    final JsonObject config;
    private final Map<String, JsonObject> byUser = new LinkedHashMap<>(), byAccount = new LinkedHashMap<>();
    private final Map<String, JsonObject> families = new LinkedHashMap<>(), refs = new LinkedHashMap<>();
    private final List<JsonObject> delegations = new ArrayList<>(), notices = new ArrayList<>(), countries = new ArrayList<>(),
            towns = new ArrayList<>(), shipping = new ArrayList<>();
    private final Map<String, List<JsonObject>> addresses = new HashMap<>();
    private final Map<String, Map<String, String>> reads = new HashMap<>();
    private final Map<String, Set<String>> deleted = new HashMap<>(), sessions = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final JsonObject clientRefs, clientNotes, news, offers;
    private int nextOrder, nextSession;

    Shop(Path data) throws java.io.IOException {
        JsonObject root;
        try (Reader r = Files.newBufferedReader(data, StandardCharsets.UTF_8)) {
            root = new Gson().fromJson(r, JsonObject.class);
        }
        config = root.getAsJsonObject("config");
        for (JsonObject c : objs(root, "customers")) {
            byUser.put(s(c, "user").toUpperCase(new Locale("es")), c);
            byAccount.put(s(c, "CUENTA"), c);
        }
        for (JsonObject f : objs(root, "families")) families.put(pad3(s(f, "CODI")), f);
        for (JsonObject r : objs(root, "references")) refs.put(normRef(s(r, "CODI")), r);
        delegations.addAll(objs(root, "delegations"));
        notices.addAll(objs(root, "notices"));
        countries.addAll(objs(root, "countries"));
        towns.addAll(objs(root, "towns"));
        shipping.addAll(objs(root, "shipping"));
        JsonObject addr = root.getAsJsonObject("addresses");
        for (String k : addr.keySet()) addresses.put(k, objs(addr, k));
        JsonObject nr = root.getAsJsonObject("noticeReads");
        for (String u : nr.keySet()) {
            Map<String, String> m = new HashMap<>();
            for (String cod : nr.getAsJsonObject(u).keySet()) m.put(cod, s(nr.getAsJsonObject(u), cod));
            reads.put(u, m);
        }
        clientRefs = root.getAsJsonObject("clientRefs");
        clientNotes = root.getAsJsonObject("clientNotes");
        news = root.getAsJsonObject("news");
        offers = root.getAsJsonObject("offers");
        nextOrder = config.get("nextOrder").getAsInt();
        nextSession = config.get("nextSession").getAsInt();
        for (JsonObject o : objs(root, "orders")) {
            Order order = new Order();
            order.npedid = s(o, "NPEDID");
            order.anyd = s(o, "ANYD");
            order.cuenta = s(o, "CUENTA");
            order.open = o.get("open").getAsBoolean();
            order.forenv = s(o, "FORENV");
            order.direnv = s(o, "DIRENV");
            for (JsonObject l : objs(o, "lines")) {
                Line line = new Line();
                line.ref = normRef(s(l, "ref"));
                line.qty = l.get("qty").getAsInt();
                line.obs = s(l, "obs");
                line.price = priceFor(refs.get(line.ref), byAccount.get(order.cuenta), line.qty);
                order.lines.add(line);
            }
            orders.add(order);
        }
    }

    // ---------------------------------------------------------------- legacy actions (service.php, wsapi.php)

    synchronized JsonElement legacy(String action, Map<String, String> p) {
        switch (action) {
            case "Login": return login(p);
            case "VerificaSessio": return session(p);
            case "ParamGen": return paramGen();
            case "Consulta": return consulta(p);
            case "InfoRef": return infoRef(p);
            case "RefSus": return refSus(p);
            case "GetRefCliN": return refNote(p);
            case "MillorPreu": return millorPreu(p);
            case "RefLots": return refLots(p);
            case "GetDele": return delegations(p);
            case "GetDirEnv": return dirEnv(p);
            case "ConNac": return countries();
            case "ConCpos": return townsByPostcode(p);
            case "CreaDirEnv": return createAddress(p);
            case "Cistella": return cistella(p);
            case "ModCist": return modCist(p);
            case "GetForEnv": return shippingMethods(p);
            case "Comanda": return comanda(p);
            case "Imports": return imports(p);
            case "GetAvisos": return avisos(p);
            case "UpAvisos": return upAvisos(p);
            default: return err("400", "Función no existe: " + action);
        }
    }

    private JsonElement login(Map<String, String> p) {
        String user = get(p, "usuari").trim().toUpperCase(new Locale("es"));
        JsonObject c = byUser.get(user);
        if (c == null || !s(c, "password").equals(get(p, "password"))) return err("463", "Usuario o contraseña incorrectos");
        String ns = String.valueOf(nextSession++);
        sessions.computeIfAbsent(user, k -> new HashSet<>()).add(ns);
        JsonObject o = new JsonObject();
        for (String k : LOGIN_KEYS) o.addProperty(k, s(c, k));
        o.addProperty("NSESSIO", ns);
        return o;
    }

    private JsonElement session(Map<String, String> p) {
        Set<String> open = sessions.get(get(p, "usuari").toUpperCase(new Locale("es")));
        JsonObject o = new JsonObject();
        o.addProperty("ESTAT", open != null && open.contains(get(p, "nsessio")) ? "Oberta" : "Tancada");
        return o;
    }

    private JsonElement paramGen() {
        JsonObject o = new JsonObject();
        o.addProperty("PROTOCOL", s(config, "PROTOCOL"));
        o.addProperty("SRVIMG", s(config, "SRVIMG"));
        return o;
    }

    private JsonElement consulta(Map<String, String> p) {
        JsonObject cust = byAccount.get(get(p, "CtaCli"));
        JsonArray out = new JsonArray();
        String code = get(p, "CodiRef");
        if (!code.isEmpty()) {
            JsonObject r = refs.get(normRef(code));
            if (r == null) return err("460", "No se ha encontrado la referencia " + code);
            out.add(refRow(r, cust));
            return out;
        }
        String text = get(p, "litBusca").trim(), fam = get(p, "codiFam");
        if (text.isEmpty() && fam.isEmpty()) return err("461", "Falta el texto de búsqueda");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject r : refs.values())
            if ((fam.isEmpty() || pad3(s(r, "CODIFAM")).equals(pad3(fam))) && matches(r, text)) hits.add(r);
        if (hits.isEmpty()) return err("460", "No se han encontrado artículos");
        Map<String, Integer> perFamily = new LinkedHashMap<>();
        for (JsonObject r : hits) perFamily.merge(pad3(s(r, "CODIFAM")), 1, Integer::sum);
        if (fam.isEmpty() && perFamily.size() > 1) {
            for (Map.Entry<String, Integer> e : perFamily.entrySet()) {
                JsonObject f = families.get(e.getKey()), row = new JsonObject();
                row.addProperty("TIPO", "1");
                row.addProperty("CODI", s(f, "CODI"));
                row.addProperty("NOM", s(f, "NOM"));
                row.addProperty("NUMREF", String.valueOf(e.getValue()));
                out.add(row);
            }
            return out;
        }
        for (JsonObject r : hits) out.add(refRow(r, cust));
        return out;
    }

    private JsonObject refRow(JsonObject r, JsonObject cust) {
        JsonObject row = new JsonObject();
        row.addProperty("TIPO", "2");
        for (String k : REF_KEYS) row.addProperty(k, s(r, k));
        row.addProperty("FAMNOM", s(families.get(pad3(s(r, "CODIFAM"))), "NOM"));
        row.addProperty("PVP", String.format(Locale.ROOT, "%.2f", basePrice(r, cust)));
        row.addProperty("DISPO", String.valueOf(stock(r, magat(cust))));
        row.addProperty("OFERTA", onOffer(r) ? "S" : "N");
        row.addProperty("VISTAS", String.valueOf(r.get("VISTAS").getAsInt()));
        return row;
    }

    private JsonElement infoRef(Map<String, String> p) {
        JsonObject r = refs.get(normRef(get(p, "referencia")));
        if (r == null) return err("462", "La referencia no existe");
        switch (get(p, "tipo")) {
            case "1": {
                if (!r.has("desc")) return err("460", "Sin descripción técnica");
                JsonObject o = new JsonObject();
                JsonArray d = r.getAsJsonArray("desc");
                for (int i = 0; i < d.size(); i++) o.addProperty("DESCRIP_" + (i + 1), d.get(i).getAsString());
                return o;
            }
            case "3":
                return r.has("mides") ? r.getAsJsonObject("mides").deepCopy() : err("460", "Sin medidas");
            case "4":
                return r.has("adapt") ? r.getAsJsonArray("adapt").deepCopy() : err("460", "Sin adaptabilidad");
            default:
                return err("461", "Tipo de información no válido");
        }
    }

    private JsonElement refSus(Map<String, String> p) {
        JsonObject r = refs.get(normRef(get(p, "referencia")));
        if (r == null) return err("462", "La referencia no existe");
        JsonObject cust = byAccount.get(get(p, "codcli")), o = new JsonObject();
        int i = 1;
        for (JsonObject sub : refList(r, "subs")) {
            o.addProperty("REFSUS_" + i, s(sub, "CODI"));
            o.addProperty("TIPORI_" + i, s(sub, "TIPORI"));
            o.addProperty("DISPO_" + i, stock(sub, magat(cust)));
            o.addProperty("PREU_" + i, String.format(Locale.ROOT, "%.2f", basePrice(sub, cust)).replace('.', ','));
            i++;
        }
        return o;
    }

    private JsonElement refNote(Map<String, String> p) {
        String code = normRef(get(p, "referencia").isEmpty() ? get(p, "refrem") : get(p, "referencia"));
        if (!refs.containsKey(code)) return err("462", "La referencia no existe");
        JsonObject o = new JsonObject();
        JsonObject notes = clientNotes.getAsJsonObject(get(p, "codcli"));
        if (notes != null && notes.has(code)) o.addProperty("NOTA_99", s(notes, code));
        return o;
    }

    private JsonElement millorPreu(Map<String, String> p) {
        JsonObject cust = byAccount.get(get(p, "CtaCli"));
        if (cust == null) return err("461", "Cliente desconocido");
        JsonObject r = refs.get(normRef(get(p, "CodiRef")));
        if (r == null) return err("462", "La referencia no existe");
        double qty = parseD(get(p, "Quant"), 1), base = basePrice(r, cust), best = priceFor(r, cust, qty);
        JsonArray out = new JsonArray();
        JsonObject row = new JsonObject();
        row.addProperty("TIPO", "1");
        row.addProperty("PRE", best);
        row.addProperty("TIPPRE", best < base ? "O" : "T");
        row.addProperty("TAR", s(cust, "TAR"));
        row.addProperty("DTO", discount(r, cust));
        row.addProperty("REC", d(r, "REC"));
        JsonObject cr = clientRefs.getAsJsonObject(s(cust, "CUENTA"));
        row.addProperty("REFCLI", cr != null && cr.has(s(r, "CODI")) ? s(cr, s(r, "CODI")) : "");
        row.addProperty("IMPGAS", d(r, "IMPGAS"));
        out.add(row);
        for (JsonObject off : objs(r, "offers")) {
            JsonObject o = new JsonObject();
            o.addProperty("TIPO", "2");
            o.addProperty("PRE", round2(base * (1 - d(off, "DTO") / 100)));
            o.addProperty("QUANT", off.get("QUANT").getAsInt());
            out.add(o);
        }
        return out;
    }

    private JsonElement refLots(Map<String, String> p) {
        JsonObject r = refs.get(normRef(get(p, "referencia")));
        if (r == null) return err("462", "La referencia no existe");
        JsonObject lot = r.has("lot") ? r.getAsJsonObject("lot") : new JsonObject(), o = new JsonObject();
        o.addProperty("IRROMPIBLE", lot.has("IRROMPIBLE") && lot.get("IRROMPIBLE").getAsBoolean());
        o.addProperty("LOTMIN", lot.has("LOTMIN") ? lot.get("LOTMIN").getAsInt() : 1);
        return o;
    }

    private JsonElement delegations(Map<String, String> p) {
        String code = get(p, "CodiRef");
        JsonObject r = code.isEmpty() ? null : refs.get(normRef(code));
        if (!code.isEmpty() && r == null) return err("462", "La referencia no existe");
        JsonArray out = new JsonArray();
        for (JsonObject dl : delegations) {
            JsonObject o = dl.deepCopy();
            o.remove("code");
            if (r != null) o.addProperty("ESTADISPO", String.valueOf(stock(r, s(dl, "code"))));
            out.add(o);
        }
        return out;
    }

    private JsonElement dirEnv(Map<String, String> p) {
        String acc = get(p, "CtaCli");
        if (!byAccount.containsKey(acc)) return err("461", "Cliente desconocido");
        JsonArray out = new JsonArray();
        for (JsonObject a : addresses.getOrDefault(acc, new ArrayList<>())) out.add(a.deepCopy());
        return out;
    }

    private JsonElement countries() {
        JsonArray out = new JsonArray();
        for (JsonObject c : countries) out.add(c.deepCopy());
        return out;
    }

    private JsonElement townsByPostcode(Map<String, String> p) {
        JsonArray out = new JsonArray();
        String cp = get(p, "codpos").trim();
        for (JsonObject t : towns) {
            if (s(t, "NAC").equalsIgnoreCase(get(p, "nac")) && s(t, "CP").equalsIgnoreCase(cp)) {
                JsonObject o = new JsonObject();
                o.addProperty("DIP", s(t, "DIP"));
                o.addProperty("POB", s(t, "POB"));
                out.add(o);
            }
        }
        return out;
    }

    private JsonElement createAddress(Map<String, String> p) {
        String acc = get(p, "com"), nac = get(p, "nac"), nom = get(p, "nom").trim(), adreca = get(p, "adreca").trim();
        if (!byAccount.containsKey(acc)) return err("461", "Cliente desconocido");
        JsonObject town = null;
        for (JsonObject t : towns) if (s(t, "NAC").equalsIgnoreCase(nac) && s(t, "DIP").equals(get(p, "codpos"))) town = t;
        if (town == null) return err("461", "Población o código postal no válido");
        if (nom.isEmpty() || adreca.isEmpty()) return err("461", "Faltan el nombre o la dirección");
        List<JsonObject> list = addresses.computeIfAbsent(acc, k -> new ArrayList<>());
        int num = 900;
        for (JsonObject a : list) num = Math.max(num, Integer.parseInt(s(a, "NUMDIRENV")));
        JsonObject a = new JsonObject();
        a.addProperty("NUMDIRENV", String.valueOf(num + 1));
        a.addProperty("NOM", nom);
        a.addProperty("DIRENV", adreca + " - " + s(town, "POB"));
        a.addProperty("NAC", s(town, "NAC"));
        a.addProperty("DIP", s(town, "CP"));
        a.addProperty("TELFON", get(p, "tel1"));
        a.addProperty("OBSER", (get(p, "tel2") + get(p, "tel3")).trim());
        list.add(a);
        JsonObject o = ok();
        o.addProperty("NUMDIRENV", String.valueOf(num + 1));
        return o;
    }

    // ---------------------------------------------------------------- cart and order

    private JsonElement cistella(Map<String, String> p) {
        JsonObject cust = byAccount.get(get(p, "CtaCli"));
        if (cust == null) return err("461", "Cliente desconocido");
        Order order = null;
        for (Order o : orders) if (o.open && o.cuenta.equals(s(cust, "CUENTA"))) order = o;
        if (order == null) {
            order = new Order();
            order.npedid = String.valueOf(nextOrder++);
            order.anyd = String.valueOf(LocalDate.now().getYear());
            order.cuenta = s(cust, "CUENTA");
            order.forenv = s(cust, "FORENV");
            List<JsonObject> addr = addresses.getOrDefault(order.cuenta, new ArrayList<>());
            order.direnv = addr.isEmpty() ? "0" : s(addr.get(0), "NUMDIRENV");
            orders.add(order);
        }
        if ("S".equals(get(p, "recapreu")))
            for (Line l : order.lines) l.price = priceFor(refs.get(l.ref), cust, l.qty);
        JsonArray out = new JsonArray();
        JsonObject h = new JsonObject();
        h.addProperty("TIPO", "1");
        h.addProperty("NPEDID", order.npedid);
        h.addProperty("ANYD", order.anyd);
        h.addProperty("FORENV", order.forenv);
        h.addProperty("DIRENV", order.direnv);
        out.add(h);
        boolean overMax = false;
        for (Line l : order.lines) {
            JsonObject r = refs.get(l.ref), row = new JsonObject();
            int reserved = reserved(l, cust);
            boolean bulky = bulky(r);
            overMax |= bulky;
            boolean elsewhere = false;
            for (JsonObject dl : delegations) if (!s(dl, "code").equals(magat(cust)) && stock(r, s(dl, "code")) > 0) elsewhere = true;
            row.addProperty("TIPO", "2");
            row.addProperty("REFER", s(r, "CODI"));
            row.addProperty("NOM", s(r, "NOM"));
            row.addProperty("CODIFAM", s(r, "CODIFAM"));
            row.addProperty("PRECIO", l.price);
            row.addProperty("CANPED", l.qty);
            row.addProperty("RESERV", reserved);
            row.addProperty("CTRMEDMAX", bulky ? "S" : "N");
            row.addProperty("DISPDEL", reserved < l.qty && elsewhere ? "1" : "0");
            row.addProperty("OBSLIN", l.obs);
            out.add(row);
        }
        double weight = weight(order);
        JsonObject t = new JsonObject();
        t.addProperty("TIPO", "3");
        t.addProperty("TOTPES", Math.round(weight * 1000) / 1000.0);
        double vol = 0;
        for (Line l : order.lines) {
            JsonObject m = refs.get(l.ref).getAsJsonObject("mides");
            if (m != null) vol += d(m, "UNILLARGADA") * d(m, "UNIALCADA") * d(m, "UNIAMPLADA") / 1e6 * l.qty;
        }
        t.addProperty("TOTVOL", Math.round(vol * 10000) / 10000.0);
        t.addProperty("SUPMAX", overMax || weight > d(config, "maxPes"));
        out.add(t);
        return out;
    }

    private JsonElement modCist(Map<String, String> p) {
        Order order = order(p);
        if (order == null) return err("461", "Pedido no encontrado");
        if (!order.open) return err("461", "El pedido ya está cerrado");
        String code = normRef(get(p, "CodiRef"));
        JsonObject r = refs.get(code);
        if (r == null) return err("462", "La referencia no existe");
        Line line = null;
        for (Line l : order.lines) if (l.ref.equals(code)) line = l;
        int qty = (int) parseD(get(p, "Quant"), 0);
        if ("D".equalsIgnoreCase(get(p, "Oper")) || qty <= 0) {
            order.lines.remove(line);
            return ok();
        }
        if ("1".equals(s(r, "NOVENTA"))) return err("461", "Artículo no disponible para la venta");
        JsonObject lot = r.getAsJsonObject("lot");
        if (lot != null && lot.get("IRROMPIBLE").getAsBoolean()) {
            int min = lot.get("LOTMIN").getAsInt();
            qty = (qty + min - 1) / min * min;
        }
        if (line == null) {
            line = new Line();
            line.ref = code;
            order.lines.add(line);
        }
        line.qty = qty;
        line.obs = get(p, "obslin");
        line.price = priceFor(r, byAccount.get(order.cuenta), qty);
        return ok();
    }

    private JsonElement shippingMethods(Map<String, String> p) {
        Order order = order(p);
        if (order == null) return err("461", "Pedido no encontrado");
        String nac = get(p, "Nac"), cp = get(p, "Provi");
        JsonArray out = new JsonArray();
        for (JsonObject m : shipping) {
            double cost = shippingCost(m, nac, cp, order);
            if (cost < 0) continue;
            JsonObject o = new JsonObject();
            for (String k : new String[]{"FORENV", "NOM", "ETTL", "ET1L", "ET2L", "ET3L", "ET4L", "ET1", "ET2", "ET3", "ET4"})
                if (m.has(k)) o.addProperty(k, s(m, k));
            o.addProperty("CARPOR", money(cost));
            out.add(o);
        }
        return out.size() == 0 ? err("460", "No hay formas de envío para este destino") : out;
    }

    private JsonElement comanda(Map<String, String> p) {
        Order order = order(p);
        if (order == null) return err("461", "Pedido no encontrado");
        if (!order.open) return err("461", "El pedido ya está cerrado");
        JsonObject cust = byAccount.get(order.cuenta);
        if ("1".equals(get(p, "tipo"))) {
            JsonObject m = method(get(p, "forenv")), a = address(order.cuenta, get(p, "direnv"));
            if (a == null) return err("461", "Dirección de envío no válida");
            if (m == null || shippingCost(m, s(a, "NAC"), s(a, "DIP"), order) < 0) return err("461", "Forma de envío no válida para la dirección");
            order.forenv = get(p, "forenv");
            order.direnv = s(a, "NUMDIRENV");
            return ok();
        }
        if (!"2".equals(get(p, "tipo"))) return err("461", "Tipo de operación no válido");
        if (order.lines.isEmpty()) return err("460", "La cesta está vacía");
        order.email = get(p, "email");
        order.obser = get(p, "obser");
        order.open = false;
        for (Line l : order.lines) {
            JsonObject st = refs.get(l.ref).getAsJsonObject("stock");
            int have = stock(refs.get(l.ref), magat(cust));
            if (have != STOCK_48H) st.addProperty(magat(cust), have - reserved(l, cust));
        }
        JsonObject o = ok();
        o.addProperty("NPEDID", order.npedid);
        o.addProperty("ANYD", order.anyd);
        return o;
    }

    private JsonElement imports(Map<String, String> p) {
        Order order = order(p);
        if (order == null) return err("461", "Pedido no encontrado");
        JsonObject cust = byAccount.get(order.cuenta);
        JsonObject m = method(get(p, "forenv").isEmpty() ? order.forenv : get(p, "forenv"));
        if (m == null) return err("461", "Forma de envío no válida");
        JsonObject a = address(order.cuenta, order.direnv);
        String nac = a != null ? s(a, "NAC") : s(cust, "NAC"), cp = a != null ? s(a, "DIP") : s(cust, "CPOS");
        double total = 0, reservedTotal = 0;
        for (Line l : order.lines) {
            total += l.qty * l.price;
            reservedTotal += reserved(l, cust) * l.price;
        }
        double ports = shippingCost(m, nac, cp, order);
        if (ports < 0) return err("461", "Forma de envío no disponible para el destino");
        double base = round2(reservedTotal + ports), iva = round2(base * d(config, "iva") / 100);
        double re = "S".equals(s(cust, "RE")) ? round2(base * d(config, "recEqui") / 100) : 0;
        double free = m.getAsJsonObject("free").has(nac) ? d(m.getAsJsonObject("free"), nac) : 0;
        JsonObject o = new JsonObject();
        o.addProperty("TOTCOM", money(total));
        o.addProperty("TOTRESERV", money(reservedTotal));
        o.addProperty("PORTES", money(ports));
        o.addProperty("RECEQUI", money(re));
        o.addProperty("IVA", money(iva));
        o.addProperty("GRATIS", money(ports > 0 ? free : 0));
        o.addProperty("TOTAL", money(base + iva + re));
        o.addProperty("TIPPAG", s(cust, "TIPOPAG"));
        JsonArray out = new JsonArray();
        out.add(o);
        return out;
    }

    // ---------------------------------------------------------------- notices

    private JsonElement avisos(Map<String, String> p) {
        String user = get(p, "usuari").toUpperCase(new Locale("es"));
        JsonArray out = new JsonArray();
        for (JsonObject n : notices) {
            if (!visible(n, user)) continue;
            JsonObject o = new JsonObject();
            for (String k : new String[]{"CODAVIS", "TIP", "NOMIMG", "NOMPDF", "GENERAL", "TITOL", "TEXTE", "FECINI", "RESENYAS"})
                o.addProperty(k, s(n, k));
            o.addProperty("FECLEC", reads.getOrDefault(user, new HashMap<>()).getOrDefault(s(n, "CODAVIS"), "0"));
            out.add(o);
        }
        return out;
    }

    private JsonElement upAvisos(Map<String, String> p) {
        String user = get(p, "usuari").toUpperCase(new Locale("es")), cod = get(p, "codavis");
        if (!byUser.containsKey(user)) return err("461", "Usuario desconocido");
        JsonObject n = null;
        for (JsonObject x : notices) if (s(x, "CODAVIS").equals(cod) && visible(x, user)) n = x;
        if (n == null) return err("460", "Aviso no encontrado");
        if ("1".equals(get(p, "tipo"))) reads.computeIfAbsent(user, k -> new HashMap<>()).put(cod, today());
        else if ("2".equals(get(p, "tipo"))) deleted.computeIfAbsent(user, k -> new HashSet<>()).add(cod);
        else return err("461", "Tipo de operación no válido");
        return ok();
    }

    private boolean visible(JsonObject n, String user) {
        if (deleted.getOrDefault(user, new HashSet<>()).contains(s(n, "CODAVIS"))) return false;
        if ("S".equals(s(n, "GENERAL"))) return true;
        if (!n.has("users")) return false;
        for (JsonElement u : n.getAsJsonArray("users")) if (u.getAsString().equalsIgnoreCase(user)) return true;
        return false;
    }

    // ---------------------------------------------------------------- Retrofit lists (wsremle.php)

    /** Returns null for a customer without web offers (the caller answers an HTTP error). */
    synchronized JsonArray list(String action, Map<String, String> p) {
        JsonObject which;
        if ("Novetats".equals(action)) {
            which = news;
        } else {
            JsonObject c = byAccount.get(get(p, "codcli"));
            if (c == null || !"S".equals(s(c, "OFERTWEB"))) return null;
            which = offers;
        }
        JsonArray out = new JsonArray();
        out.add(novetat("", "", s(which, "title"), ""));
        for (JsonElement e : which.getAsJsonArray("refs")) {
            JsonObject r = refs.get(normRef(e.getAsString()));
            out.add(novetat(formatCode(s(r, "CODI")), s(r, "CODIMA"), s(r, "NOM"), pad3(s(r, "CODIFAM"))));
        }
        return out;
    }

    private static JsonObject novetat(String ref, String img, String nom, String fam) {
        JsonObject o = new JsonObject();
        o.addProperty("REFREM", ref);
        o.addProperty("CODIMA", img);
        o.addProperty("NOM", nom);
        o.addProperty("CODIFAM", fam);
        return o;
    }

    // ---------------------------------------------------------------- files

    private static final Pattern FAMILY_DIR = Pattern.compile("/IMATGES/F(\\d{3})/([^/]+)");
    private static final Pattern VIEW = Pattern.compile("_(\\d{1,2})(Z?)\\.jpg");

    /** {content type, bytes} for a file the data holds, or null. */
    synchronized Object[] file(String path) {
        Matcher m = FAMILY_DIR.matcher(path);
        if (m.matches()) {
            String fff = m.group(1), name = m.group(2);
            JsonObject fam = families.get(fff);
            if (fam != null && name.equals("FAM" + fff + "s.jpg"))
                return jpg(Placeholders.image("jpg", 160, 160, s(fam, "color"), Placeholders.SQUARE, 1));
            for (JsonObject r : refs.values()) {
                String img = s(r, "CODIMA");
                if (!pad3(s(r, "CODIFAM")).equals(fff) || img.equals("0000000") || !name.startsWith(img)) continue;
                String rest = name.substring(img.length()), col = s(r, "color");
                if (rest.equals("s.jpg")) return jpg(Placeholders.image("jpg", 160, 160, col, Placeholders.CIRCLE, 1));
                if (rest.equals(".gif")) return new Object[]{"image/gif", Placeholders.image("gif", 400, 400, col, Placeholders.CIRCLE, 1)};
                if (rest.equals(".pdf") && r.get("pdf").getAsBoolean()) {
                    List<String> lines = new ArrayList<>();
                    lines.add(s(r, "NOM") + " - Ref. " + formatCode(s(r, "CODI")));
                    for (JsonElement e : r.has("desc") ? r.getAsJsonArray("desc") : new JsonArray()) lines.add(e.getAsString());
                    return pdf(Placeholders.pdf("Ficha técnica", lines));
                }
                Matcher v = VIEW.matcher(rest);
                if (!v.matches()) continue;
                int n = Integer.parseInt(v.group(1)), views = r.get("VISTAS").getAsInt();
                boolean zoom = !v.group(2).isEmpty();
                if (v.group(1).length() == 2 && n >= 1 && n <= Math.min(views, 9))
                    return jpg(Placeholders.image("jpg", zoom ? 1000 : 500, zoom ? 1000 : 500, col, (n - 1) % 3, 1));
                if (!zoom && "S".equals(s(r, "360")) && v.group(1).equals(String.valueOf(n)) && n >= 4 && n <= 15)
                    return jpg(Placeholders.image("jpg", 500, 500, col, Placeholders.SQUARE, 0.15 + 0.85 * Math.abs(Math.cos((n - 4) * Math.PI / 12))));
            }
            return null;
        }
        if (path.startsWith("/cdn01.shop.example/IMATGES/FAPP/imagen_unica_") && path.endsWith(".jpg")) {
            String lang = path.substring("/cdn01.shop.example/IMATGES/FAPP/imagen_unica_".length(), path.length() - 4);
            return strings(config, "splashLangs").contains(lang) ? jpg(Placeholders.image("jpg", 720, 1280, "#1f4e79", Placeholders.CIRCLE, 1)) : null;
        }
        if (path.startsWith("/IMATGES/MANUALS/app_v.") && path.endsWith(".pdf")) {
            String v = path.substring("/IMATGES/MANUALS/app_v.".length(), path.length() - 4);
            return strings(config, "manuals").contains(v) ? pdf(Placeholders.pdf("Manual de la aplicación v." + v,
                    Arrays.asList("1. Busque referencias por texto o código.", "2. Añada artículos a la cesta.", "3. Elija dirección y forma de envío y confirme."))) : null;
        }
        if (path.startsWith("/IMATGES/LEGAL/") && path.endsWith(".pdf")) {
            String n = path.substring("/IMATGES/LEGAL/".length(), path.length() - 4);
            return strings(config, "legalPdfs").contains(n) ? pdf(Placeholders.pdf(n.replace('_', ' '),
                    Arrays.asList("Documento de ejemplo del servidor de pruebas."))) : null;
        }
        if (path.equals("/IMATGES/TIPORI/INFO.pdf"))
            return pdf(Placeholders.pdf("Tipos de origen", Arrays.asList("ORI: recambio original del fabricante.",
                    "OEM: fabricado por el proveedor del fabricante.", "ADP: recambio adaptable.")));
        if (path.startsWith("/IMATGES/avis/")) {
            String n = path.substring("/IMATGES/avis/".length());
            for (JsonObject a : notices) {
                if (!s(a, "NOMIMG").isEmpty() && n.equals(s(a, "NOMIMG") + ".jpeg"))
                    return jpg(Placeholders.image("jpg", 600, 300, s(a, "color"), Placeholders.DIAMOND, 1));
                if (!s(a, "NOMPDF").isEmpty() && n.equals(s(a, "NOMPDF") + ".pdf"))
                    return pdf(Placeholders.pdf(s(a, "TITOL"), Arrays.asList(s(a, "TEXTE").split("//"))));
            }
        }
        return null;
    }

    private static Object[] jpg(byte[] b) { return new Object[]{"image/jpeg", b}; }

    private static Object[] pdf(byte[] b) { return new Object[]{"application/pdf", b}; }

    // ---------------------------------------------------------------- pricing, stock, shipping

    private double discount(JsonObject r, JsonObject cust) {
        if (cust == null) return 0;
        JsonObject perFam = cust.getAsJsonObject("DTOFAM");
        return perFam != null && perFam.has(s(r, "CODIFAM")) ? d(perFam, s(r, "CODIFAM")) : d(cust, "DTO");
    }

    private double basePrice(JsonObject r, JsonObject cust) {
        return round2(d(r, "PVP") * (1 - discount(r, cust) / 100));
    }

    /** The customer's price, lowered by the best quantity offer reached (customers only). */
    private double priceFor(JsonObject r, JsonObject cust, double qty) {
        double base = basePrice(r, cust), best = base;
        if (cust != null)
            for (JsonObject off : objs(r, "offers"))
                if (qty >= d(off, "QUANT")) best = Math.min(best, round2(base * (1 - d(off, "DTO") / 100)));
        return best;
    }

    private boolean onOffer(JsonObject r) {
        for (JsonElement e : offers.getAsJsonArray("refs")) if (normRef(e.getAsString()).equals(normRef(s(r, "CODI")))) return true;
        return r.has("offers");
    }

    private String magat(JsonObject cust) {
        return cust != null ? s(cust, "MAGAT") : s(config, "defaultMagat");
    }

    private static int stock(JsonObject r, String magat) {
        JsonObject st = r.getAsJsonObject("stock");
        return st != null && st.has(magat) ? st.get(magat).getAsInt() : 0;
    }

    private int reserved(Line l, JsonObject cust) {
        int st = stock(refs.get(l.ref), magat(cust));
        return st == STOCK_48H ? l.qty : Math.max(0, Math.min(l.qty, st));
    }

    private boolean bulky(JsonObject r) {
        JsonObject m = r.getAsJsonObject("mides");
        return m != null && (d(m, "UNILLARGADA") > d(config, "maxLlargada") || d(m, "UNIPES") > d(config, "maxPes"));
    }

    private double weight(Order order) {
        double w = 0;
        for (Line l : order.lines) {
            JsonObject m = refs.get(l.ref).getAsJsonObject("mides");
            if (m != null) w += d(m, "UNIPES") * l.qty;
        }
        return w;
    }

    /** Cost of a shipping method to a country and postcode for an order; -1 when not offered there. */
    private double shippingCost(JsonObject m, String nac, String cp, Order order) {
        JsonObject base = m.getAsJsonObject("base"), free = m.getAsJsonObject("free");
        if (!base.has(nac)) return -1;
        boolean island = "ES".equals(nac) && (cp.startsWith("07") || cp.startsWith("35") || cp.startsWith("38"));
        if (island && d(m, "islands") < 0) return -1;
        JsonObject cust = byAccount.get(order.cuenta);
        double served = 0;
        for (Line l : order.lines) served += reserved(l, cust) * l.price;
        if (free.has(nac) && served >= d(free, nac)) return 0;
        return round2(d(base, nac) + Math.max(0, weight(order) - 5) * d(m, "kg") + (island ? d(m, "islands") : 0));
    }

    private JsonObject method(String forenv) {
        for (JsonObject m : shipping) if (s(m, "FORENV").equals(forenv)) return m;
        return null;
    }

    private JsonObject address(String account, String num) {
        for (JsonObject a : addresses.getOrDefault(account, new ArrayList<>()))
            if (parseD(s(a, "NUMDIRENV"), -1) == parseD(num, -2)) return a;
        return null;
    }

    private Order order(Map<String, String> p) {
        for (Order o : orders) if (o.npedid.equals(get(p, "npedid")) && o.anyd.equals(get(p, "anyd"))) return o;
        return null;
    }

    private List<JsonObject> refList(JsonObject r, String key) {
        List<JsonObject> out = new ArrayList<>();
        if (r.has(key)) for (JsonElement e : r.getAsJsonArray(key)) {
            JsonObject x = refs.get(normRef(e.getAsString()));
            if (x != null) out.add(x);
        }
        return out;
    }

    // ---------------------------------------------------------------- search text

    private boolean matches(JsonObject r, String text) {
        if (text.isEmpty()) return true;
        String hay = fold(String.join(" ", s(r, "NOM"), s(r, "CODI"), formatCode(s(r, "CODI")), s(r, "MARCANOM"), s(r, "LINNOM"),
                s(r, "TIPORI"), s(families.get(pad3(s(r, "CODIFAM"))), "NOM")));
        for (String tok : fold(text).split("\\s+")) {
            if (tok.isEmpty()) continue;
            String digits = tok.replace(".", "");
            if (digits.matches("\\d+") && hay.contains(normRef(digits))) continue;
            if (hay.contains(tok) || (tok.length() > 3 && tok.endsWith("s") && hay.contains(tok.substring(0, tok.length() - 1)))) continue;
            return false;
        }
        return true;
    }

    private static String fold(String s) {
        return Normalizer.normalize(s.toLowerCase(new Locale("es")), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    // ---------------------------------------------------------------- small helpers

    static String normRef(String code) {
        return code.replace(".", "").trim().replaceFirst("^0+(?!$)", "");
    }

    static String pad3(String code) {
        String c = code.trim();
        while (c.length() < 3) c = "0" + c;
        return c;
    }

    static String formatCode(String code) {
        String c = code;
        while (c.length() < 9) c = "0" + c;
        return c.substring(0, 3) + "." + c.substring(3, 5) + "." + c.substring(5);
    }

    /** "1.234,56": the format the Imports and GetForEnv parsers read. */
    static String money(double v) {
        DecimalFormatSymbols sym = new DecimalFormatSymbols(Locale.ROOT);
        sym.setDecimalSeparator(',');
        sym.setGroupingSeparator('.');
        return new DecimalFormat("#,##0.00", sym).format(round2(v));
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String today() {
        return LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    static JsonObject err(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("OPER", "OK");
        return o;
    }

    /** A parameter's value; a missing one and the text "null" (the app's null) both give "". */
    private static String get(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null || v.equals("null") ? "" : v;
    }

    private static double parseD(String v, double dflt) {
        try {
            return Double.parseDouble(v.trim().replace(',', '.'));
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    static String s(JsonObject o, String k) {
        if (o == null) return "";
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double d(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static List<JsonObject> objs(JsonObject o, String k) {
        List<JsonObject> out = new ArrayList<>();
        if (o.has(k)) for (JsonElement e : o.getAsJsonArray(k)) out.add(e.getAsJsonObject());
        return out;
    }

    private static List<String> strings(JsonObject o, String k) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray(k)) out.add(e.getAsString());
        return out;
    }

}
