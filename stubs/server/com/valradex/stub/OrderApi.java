/*
 * Part of the servers' replacement (see Replacement): the order endpoints (the user's orders and paid consultations,
 * the department's paid doctors) and a plain stand-in of the WeChat pay server behind the prepay requests: it issues
 * prepay ids and leaves every payment unpaid; only pay(prepayId), a test's own call, marks one paid.
 */
package com.valradex.stub;

import com.valradex.Data.MedUrl;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class OrderApi {

    /** A product a hospital sells (price in yuan). */
    public static final class Product {
        public final int id;
        public final String name;
        public final String price;
        public final int hospitalId;
        public final String picture;
        public final String notice;

        Product(int id, String name, String price, int hospitalId, String picture, String notice) {
            this.id = id;
            this.name = name;
            this.price = price;
            this.hospitalId = hospitalId;
            this.picture = picture;
            this.notice = notice;
        }
    }

    /** An order of a product. Status: 0 unpaid, 1 paid (2 and 6 used). */
    public static final class Order {
        public final int paymentid;
        public final int userId;
        public final Product product;
        public final int count;
        public final String mobile;
        public final String ts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        public volatile int status;

        Order(int paymentid, int userId, Product product, int count, String mobile) {
            this.paymentid = paymentid;
            this.userId = userId;
            this.product = product;
            this.count = count;
            this.mobile = mobile;
        }

        String amount() {
            return new BigDecimal(product.price).multiply(BigDecimal.valueOf(count)).setScale(2).toPlainString();
        }
    }

    /** A paid-for consultation with a doctor; chatId 0 until the question is asked. */
    public static final class Consultation {
        public final int paymentid;
        public final int userId;
        public final Map<String, String> doctor;
        public final String departType;
        public final String dateadd = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        public volatile boolean paid;
        public volatile long chatId;
        public volatile String question = "";
        public volatile int closeStatus;

        Consultation(int paymentid, int userId, Map<String, String> doctor, String departType) {
            this.paymentid = paymentid;
            this.userId = userId;
            this.doctor = doctor;
            this.departType = departType;
        }
    }

    public static final Map<Integer, Product> products = new ConcurrentHashMap<>();
    public static final List<Order> orders = new CopyOnWriteArrayList<>();
    public static final List<Consultation> consultations = new CopyOnWriteArrayList<>();
    /** Paid doctors by department type: id, did, price (yuan), hospital_id, hosp_name, name, title, intro, pic. */
    public static final Map<String, List<Map<String, String>>> doctors = new ConcurrentHashMap<>();
    /** The pay server's prepays: prepay id to the order or consultation it pays. */
    public static final Map<String, Object> prepays = new ConcurrentHashMap<>();

    private static final AtomicInteger nextPayment = new AtomicInteger(7000);
    private static final String PARTNER_ID = "1230000001";

    static {
        try {
            product(301, "孕前优生检查套餐", "299.00", 102, 0xE91E63, "请空腹到院，携带身份证。");
            product(302, "皮肤检测", "99.00", 101, 0x3F51B5, "到院前请勿化妆。");
            doctor("5", "8001", "12.50", 102, "王丽", "主任医师", "妇科内分泌");
            doctor("5", "8002", "0", 101, "赵强", "住院医师", "妇科常见病");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private OrderApi() {
    }

    /** Adds a product of a hospital (BookingApi.hospitals) with a picture of that colour. */
    public static Product product(int id, String name, String price, int hospitalId, int rgb, String notice)
            throws Exception {
        Product p = new Product(id, name, price, hospitalId, BookingApi.picture(rgb), notice);
        products.put(id, p);
        return p;
    }

    /** Adds a paid doctor of a department at a hospital (BookingApi.hospitals). */
    public static Map<String, String> doctor(String departType, String did, String price, int hospitalId, String name,
                                             String title, String intro) throws Exception {
        Map<String, String> d = new ConcurrentHashMap<>();
        d.put("id", String.valueOf(doctors.values().stream().mapToInt(List::size).sum() + 1));
        d.put("did", did);
        d.put("price", price);
        d.put("hospital_id", String.valueOf(hospitalId));
        d.put("hosp_name", BookingApi.hospitals.get(hospitalId).name);
        d.put("name", name);
        d.put("title", title);
        d.put("intro", intro);
        d.put("pic", BookingApi.picture(0x009688));
        doctors.computeIfAbsent(departType, k -> new CopyOnWriteArrayList<>()).add(d);
        return d;
    }

    /** The user orders a product, as the product pages do; the order is unpaid. Returns it. */
    public static Order order(int userId, int productId, int count, String mobile) {
        Order o = new Order(nextPayment.incrementAndGet(), userId, products.get(productId), count, mobile);
        orders.add(o);
        return o;
    }

    /**
     * A paid consultation with a doctor (did), as a finished payment leaves it; with question not null it has been
     * asked in chat chatId.
     */
    public static Consultation consultation(int userId, String did, String question, long chatId) {
        for (Map.Entry<String, List<Map<String, String>>> e : doctors.entrySet()) {
            for (Map<String, String> d : e.getValue()) {
                if (d.get("did").equals(did)) {
                    Consultation c = new Consultation(nextPayment.incrementAndGet(), userId, d, e.getKey());
                    c.paid = true;
                    if (question != null) {
                        c.question = question;
                        c.chatId = chatId;
                    }
                    consultations.add(c);
                    return c;
                }
            }
        }
        throw new IllegalArgumentException("no doctor " + did);
    }

    /** The WeChat pay server reports this prepay paid: a test's own call, nothing else pays. */
    public static boolean pay(String prepayId) {
        Object paid = prepays.get(prepayId);
        if (paid instanceof Order) {
            ((Order) paid).status = 1;
        } else if (paid instanceof Consultation) {
            ((Consultation) paid).paid = true;
        }
        return paid != null;
    }

    static void register(Replacement r) {
        r.route(path(MedUrl.URL_WX_ORDER_GET_ORDER), call -> {
            List<Object> data = new ArrayList<>();
            for (Order o : orders) {
                if (call.param("userId").equals(String.valueOf(o.userId))) {
                    BookingApi.Hospital h = BookingApi.hospitals.get(o.product.hospitalId);
                    data.add(0, Json.of("orderStatus", o.status, "hospitalName", h.name,
                            "hospital", String.valueOf(h.id), "productName", o.product.name,
                            "productAmount", o.amount(), "picture", picture(call, o.product.picture), "ts", o.ts,
                            "phone", h.tel, "mobile", o.mobile, "address", h.address, "notice", o.product.notice,
                            "paymentid", o.paymentid, "count", o.count));
                }
            }
            return Json.of("ret", 0, "data", data);
        });
        r.route(path(MedUrl.URL_WX_ORDER_UNIFY_ORDER), call -> {
            for (Order o : orders) {
                if (call.param("orderId").equals(String.valueOf(o.paymentid))
                        && call.param("userId").equals(String.valueOf(o.userId))) {
                    if (o.status != 0 && o.status != 4) {
                        return Json.of("ret", 1, "msg", "订单已支付");
                    }
                    if (!sameAmount(call.param("totalPrice"), o.amount())) {
                        return Json.of("ret", 2, "msg", "金额不符");
                    }
                    Map<String, String> p = prepay(o);
                    return Json.of("ret", 0, "data", Json.of("prepayId", p.get("prepayid"),
                            "nonceStr", p.get("noncestr"), "partnerId", PARTNER_ID, "sign", p.get("sign"),
                            "timeStamp", p.get("timestamp")));
                }
            }
            return Json.of("ret", 2, "msg", "订单不存在");
        });
        r.route(path(MedUrl.URL_WX_ORDER_CONSULTING), call -> {
            int userId = (int) number(call.param("userid"));
            if (unasked(userId) != null) {
                return Json.of("res", 1, "msg", "有未使用的付费咨询");
            }
            List<Map<String, String>> list = doctors.get(call.param("departType"));
            for (Map<String, String> d : list == null ? new ArrayList<Map<String, String>>() : list) {
                if (d.get("did").equals(call.param("doctor_id"))
                        && d.get("hospital_id").equals(call.param("hospital_id"))) {
                    BigDecimal fen = new BigDecimal(d.get("price")).movePointRight(2);
                    if (fen.compareTo(new BigDecimal(call.param("total_fee"))) != 0) {
                        return Json.of("res", 2, "msg", "金额不符");
                    }
                    Consultation c = new Consultation(nextPayment.incrementAndGet(), userId, d,
                            call.param("departType"));
                    consultations.add(c);
                    Map<String, String> p = prepay(c);
                    p.put("paymentid", String.valueOf(c.paymentid));
                    p.put("partnerid", PARTNER_ID);
                    return Json.of("res", 0, "data", p);
                }
            }
            return Json.of("res", 2, "msg", "医生不存在");
        });
        r.route(path(MedUrl.URL_WX_ORDER_CON_LIST), call -> {
            List<Object> data = new ArrayList<>();
            for (Consultation c : consultations) {
                if (c.paid && call.param("userId").equals(String.valueOf(c.userId))) {
                    data.add(0, Json.of("chat_id", String.valueOf(c.chatId), "dateadd", c.dateadd,
                            "doc_name", c.doctor.get("name"), "hospital_name", c.doctor.get("hosp_name"),
                            "question", c.question.isEmpty() ? "未提问" : c.question,
                            "hospital_id", c.doctor.get("hospital_id"), "paymentid", String.valueOf(c.paymentid),
                            "close_status", String.valueOf(c.closeStatus), "question_type", c.departType));
                }
            }
            return Json.of("res", 0, "data", data);
        });
        r.route(MainApi.api(MedUrl.REQUEST_PAIDDOCTORLIST), call -> {
            // The department comes as the second "type" of the query, after the request name.
            Consultation c = unasked((int) number(call.param("user_id")));
            if (c != null) {
                return Json.of("res", 2, "data", Json.of("paymentid", String.valueOf(c.paymentid),
                        "hospital_id", c.doctor.get("hospital_id"), "hosp_name", c.doctor.get("hosp_name")));
            }
            List<Map<String, String>> list = doctors.get(call.param("type"));
            if (list == null || list.isEmpty()) {
                return Json.of("res", 1, "msg", "暂无医生");
            }
            List<Object> data = new ArrayList<>();
            for (Map<String, String> d : list) {
                data.add(new java.util.LinkedHashMap<>(d));
            }
            return Json.of("res", 0, "data", data);
        });
    }

    /** A paid consultation of the user not asked yet. */
    private static Consultation unasked(int userId) {
        for (Consultation c : consultations) {
            if (c.paid && c.userId == userId && c.chatId == 0) return c;
        }
        return null;
    }

    /** The pay server's answer to a prepay request: a new prepay id for what is paid, still unpaid. */
    private static Map<String, String> prepay(Object paid) throws Exception {
        String prepayId = "wx" + Long.toHexString(System.nanoTime());
        prepays.put(prepayId, paid);
        Map<String, String> p = new java.util.LinkedHashMap<>();
        p.put("prepayid", prepayId);
        p.put("noncestr", Long.toHexString(Double.doubleToLongBits(Math.random())));
        p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        p.put("sign", MainApi.md5("noncestr=" + p.get("noncestr") + "&package=Sign=WXPay&partnerid=" + PARTNER_ID
                + "&prepayid=" + prepayId + "&timestamp=" + p.get("timestamp")).toUpperCase());
        return p;
    }

    private static boolean sameAmount(String a, String b) {
        try {
            return new BigDecimal(a).compareTo(new BigDecimal(b)) == 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The path of an address of MedUrl, the key of its route. */
    private static String path(String url) {
        String p = url.substring(url.indexOf('/', url.indexOf("://") + 3));
        return p.endsWith("=") ? p.substring(0, p.indexOf('?')) : p;
    }

    /** A picture of the image service, addressed at this server. */
    private static String picture(Replacement.Call call, String key) {
        return "http://" + call.headers.get("host") + "/h5_new/server/image.php?key=" + key;
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
