/*
 * Part of the servers' replacement (see Replacement): the main API's booking and favourites endpoints (hospitals'
 * offices, bookings, the user's favourites) and the image service that serves their pictures, with in-memory state.
 */
package com.valradex.stub;

import com.valradex.Data.MedUrl;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class BookingApi {

    /** A hospital that takes bookings, with its offices (office id to name, in order). */
    public static final class Hospital {
        public final int id;
        public final String name;
        public final String address;
        public final String tel;
        public final Map<Long, String> offices = Collections.synchronizedMap(new java.util.LinkedHashMap<Long, String>());

        Hospital(int id, String name, String address, String tel) {
            this.id = id;
            this.name = name;
            this.address = address;
            this.tel = tel;
        }
    }

    public static final Map<Integer, Hospital> hospitals = new ConcurrentHashMap<>();
    /** Bookings as stored: the fields sent, plus id, dateadd (s) and deviceid. */
    public static final List<Map<String, Object>> bookings = new CopyOnWriteArrayList<>();
    /** Phone numbers whose owner has confirmed them (by the SMS code); bookings with another number need that first. */
    public static final Set<String> verifiedPhones = ConcurrentHashMap.newKeySet();
    /** Each user's favourites, newest last. */
    public static final Map<String, List<Map<String, Object>>> favourites = new ConcurrentHashMap<>();
    /** Pictures of the image service by key (PNG). */
    public static final Map<String, byte[]> pictures = new ConcurrentHashMap<>();

    private static final AtomicInteger nextBooking = new AtomicInteger(500);
    private static final AtomicInteger nextPicture = new AtomicInteger(1);

    static {
        Hospital first = hospital(101, "市第一人民医院", "解放路12号", "010-88880001");
        first.offices.put(11L, "内科");
        first.offices.put(12L, "外科");
        first.offices.put(13L, "皮肤科");
        Hospital second = hospital(102, "和平妇产医院", "和平街3号", "010-88880002");
        second.offices.put(21L, "妇科");
    }

    private BookingApi() {
    }

    /** Adds a hospital (as its own client would register it). */
    public static Hospital hospital(int id, String name, String address, String tel) {
        Hospital h = new Hospital(id, name, address, tel);
        hospitals.put(id, h);
        return h;
    }

    /** A booking made at the hospital's own desk for the user of this device (bookingDay in seconds); returns its id. */
    public static long book(int userId, String deviceId, int hospitalId, long officeId, String name, String tel, int age,
                            long bookingDay) {
        Map<String, Object> b = new ConcurrentHashMap<>();
        b.put("userid", String.valueOf(userId));
        b.put("deviceid", deviceId);
        b.put("hospitalid", String.valueOf(hospitalId));
        b.put("officeid", String.valueOf(officeId));
        b.put("truename", name);
        b.put("tel", tel);
        b.put("age", String.valueOf(age));
        b.put("memo", "");
        b.put("bookingday", String.valueOf(bookingDay));
        return store(b);
    }

    private static long store(Map<String, Object> booking) {
        long id = nextBooking.incrementAndGet();
        booking.put("id", id);
        booking.put("dateadd", System.currentTimeMillis() / 1000);
        bookings.add(booking);
        return id;
    }

    /** The owner of this number has confirmed it, as the SMS code check would record. */
    public static void verifyPhone(String tel) {
        verifiedPhones.add(tel);
    }

    /**
     * Saves a favourite for the user, as the article and encyclopedia pages' "save" does: typenum 1 a consultation
     * (qtype), 2 an encyclopedia entry (valradex type and child type). pictureRgb, when not null, gives the item a
     * picture of that colour in the image service.
     */
    public static Map<String, Object> favourite(int userId, int typenum, String typeid, String title, String type,
                                                String qtype, String valradexType, String valradexChildType,
                                                Integer pictureRgb) throws Exception {
        Map<String, Object> item = Json.of("typenum", typenum, "typeid", typeid, "qtype", qtype,
                "valradex_type", valradexType, "valradex_child_type", valradexChildType, "title", title, "type", type,
                "pickey", pictureRgb == null ? null : picture(pictureRgb), "dataadd", System.currentTimeMillis() / 1000);
        favourites.computeIfAbsent(String.valueOf(userId), k -> new CopyOnWriteArrayList<>()).add(item);
        return item;
    }

    /** Stores a 300x300 picture of one colour in the image service; returns its key. */
    public static String picture(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 300, 300);
        g.dispose();
        String key = "p" + nextPicture.getAndIncrement();
        pictures.put(key, png(image));
        return key;
    }

    static void register(Replacement r) {
        r.route(MainApi.api(MedUrl.REQUEST_GETOFFICELIST), call -> {
            Hospital h = hospitals.get((int) number(call.param("hospitalid")));
            if (h == null) {
                return Json.of("result", false, "msg", "医院不存在");
            }
            List<Object> offices = new ArrayList<>();
            synchronized (h.offices) {
                for (Map.Entry<Long, String> e : h.offices.entrySet()) {
                    offices.add(Json.of("id", e.getKey(), "name", e.getValue()));
                }
            }
            return Json.of("result", true, "msg", offices);
        });
        r.route(MainApi.api(MedUrl.REQUEST_BOOKING), call -> {
            Hospital h = hospitals.get((int) number(call.param("hospitalid")));
            long officeId = number(call.param("officeid"));
            if (h == null || !h.offices.containsKey(officeId)) {
                return Json.of("result", false, "msg", "医院或科室不存在");
            }
            if (call.param("truename").trim().isEmpty() || number(call.param("bookingday")) <= 0) {
                return Json.of("result", false, "msg", "预约信息不完整");
            }
            // A booking that gives a phone number to check ("istelYanzheng" 1) needs a confirmed number.
            if ("1".equals(call.param("istelYanzheng")) && !verifiedPhones.contains(call.param("tel"))) {
                return Json.of("result", true, "istelYanzheng", 0, "msg", "请先验证手机号码");
            }
            long id = store(new ConcurrentHashMap<String, Object>(call.params));
            return Json.of("result", true, "istelYanzheng", 1, "msg", String.valueOf(id));
        });
        r.route(MainApi.api(MedUrl.REQUEST_BOOKINGLIST), call -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> b : bookings) {
                if (call.param("userid").equals(b.get("userid"))) {
                    list.add(0, bookingJson(b, Json.of("userid", number((String) b.get("userid")),
                            "officeid", number((String) b.get("officeid")), "usertel", b.get("tel"),
                            "memo", b.get("memo"), "bookingSucc", 0)));
                }
            }
            return Json.of("result", true, "msg", list);
        });
        r.route(MainApi.api(MedUrl.REQUEST_BOOKINGINFO), call -> {
            for (Map<String, Object> b : bookings) {
                if (b.get("id").toString().equals(call.param("bookingid"))
                        && call.param("deviceid").equals(b.get("deviceid"))) {
                    Hospital h = hospitals.get((int) number((String) b.get("hospitalid")));
                    return Json.of("result", true, "msg", Collections.singletonList(bookingJson(b,
                            Json.of("hosaddress", h.address, "hostel", h.tel))));
                }
            }
            return Json.of("result", false, "msg", "预约不存在");
        });
        r.route(MainApi.api(MedUrl.REQUEST_CONTAININGLIST), call -> {
            List<Map<String, Object>> items = favourites.get(call.param("userid"));
            List<Object> data = new ArrayList<>();
            if (items != null) {
                for (Map<String, Object> item : items) data.add(0, item);
            }
            // The favourite pages are served by this same host.
            return Json.of("result", true, "shareurl", call.headers.get("host"), "data", data);
        });
        r.route("/h5_new/server/image.php", call -> {
            byte[] png = pictures.get(call.param("key"));
            if (png == null) {
                return null;
            }
            int size = (int) number(call.param("type"));
            call.replyHeaders.put("Content-Type", "image/png");
            if (size <= 0) {
                return png;
            }
            BufferedImage source = ImageIO.read(new java.io.ByteArrayInputStream(png));
            BufferedImage scaled = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = scaled.getGraphics();
            g.drawImage(source, 0, 0, size, size, null);
            g.dispose();
            return png(scaled);
        });
    }

    /** The fields the list and the detail share, plus more. */
    private static Map<String, Object> bookingJson(Map<String, Object> b, Map<String, Object> more) {
        Hospital h = hospitals.get((int) number((String) b.get("hospitalid")));
        Map<String, Object> json = Json.of("id", b.get("id"), "hospitalid", h.id, "hname", h.name,
                "username", b.get("truename"), "oname", h.offices.get(number((String) b.get("officeid"))),
                "age", (int) number((String) b.get("age")), "bday", number((String) b.get("bookingday")),
                "dateadd", b.get("dateadd"), "no", "");
        json.putAll(more);
        return json;
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static byte[] png(BufferedImage image) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
