/*
 * Describes one branch with contact data, map coordinates and opening hours; timeTable is read
 * with the TIMETABLE_* constants, indices 0 to 5 pairing opening and closing times for morning,
 * afternoon and weekend.
 */
package com.pelneren.remle.models;

import com.google.android.gms.maps.model.LatLng;

public class Delegacion {

	public String address;
	public String telephone;
	public String whatsapp;
	public String email;
	public double latitude;
	public double longitude;
	public String name;
	public int dispo;
	public String timeTable[];
	public final static int TIMETABLE_IN_MORNING = 0;
	public final static int TIMETABLE_OUT_MORNING = 1;
	public final static int TIMETABLE_IN_AFTERNOON = 2;
	public final static int TIMETABLE_OUT_AFTERNOON = 3;
	public final static int TIMETABLE_IN_WEEKEND = 4;
	public final static int TIMETABLE_OUT_WEEKEND = 5;
	public final static String HOR_NOT_EXIST = "00:00";

	public LatLng getLatLng() {
		return new LatLng(latitude, longitude);
	}
}
