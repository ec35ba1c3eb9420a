// Stand-in for the HydrogenBus backend: the shapes of its seed data file and of the records it keeps in memory.
package com.prireria.hydrogenbus.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

/**
 * Seed data read from the data file, and the records the server keeps. Gson writes the
 * non-transient fields of a record as the app's beans read them; transient fields stay inside.
 */
final class Model {

    static class Data {
        List<JsonObject> cities, tags;
        String servicePhone, video = "";
        List<String> companyCodes;
        List<Line> lines;
        List<CouponSeed> coupons;
        List<Ad> ads;
        Version version;
        Share share;
        JsonObject enums;
        /** URL path under the server (e.g. "static/ad/beijing.png") to a file, or to inline HTML. */
        Map<String, String> files, pages;
    }

    static class Line {
        int id, lineType, price, capacity;
        String cityCode, shiftCode, license, driverName, driverPhone;
        /** Shuttles depart once at shiftTime; ferries from startTime to endTime every spaceTime minutes. */
        String shiftTime = "", startTime = "", endTime = "", spaceTime = "";
        /** ISO weekdays it runs on, 1 = Monday. */
        List<Integer> days;
        List<Station> stations;
        /** [lat, lng] pairs along the route. */
        List<double[]> points;
    }

    static class Station {
        int stationId;
        String name;
        double lat, lng;
        /** Minutes after the departure the bus reaches this station. */
        int min;
    }

    static class CouponSeed {
        int useStyle, effectDays, expireDays;
        long amount;
    }

    static class Ad {
        String cityCode, title, image, clickUrl;
    }

    static class Version {
        String appVer, appMsg, url;
    }

    static class Share {
        String title, content, page, image;
    }

    static class User {
        String phone, name = "", nickName = "", imageUrl = "";
        int gender;
        transient int id;
        transient String company, registrationId;
    }

    static class Ticket {
        String id, shiftCode, ticketDateStr, shiftTimeStr, startTimeStr, endTimeStr, startStationName,
                endStationName, onStationName, offStationName, driverName, driverPhone;
        int shiftId, type, status, price;
        transient User user;
        transient LocalDate date;
        transient int seq;
        /** The order this ticket was bought in, and what that order still has to pay. */
        transient String orderNo;
        transient long fee;
    }

    static class Coupon {
        String couponNo, effectTimeStr, expireTimeStr;
        int useStyle;
        long amount;
        transient User user;
        transient boolean used;
    }

    static class Charter {
        String id, startName, endName, gooffTime, departTime;
        transient User user;
        transient int seq;
        transient Map<String, String> form;
        transient JsonArray midwayList;
    }
}
