/*
 * Stand-in server endpoints: products (documents), contract requests and contracts, orders, uploads, ads,
 * activities and feedback; the server's seed content; the back office's actions, as public static methods.
 */
package com.lanterix.tanghulu.server;

import com.lanterix.tanghulu.server.StubServer.ApiError;
import com.lanterix.tanghulu.server.StubServer.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DocumentApi {
    /** One server's data (also GroupApi's): rows are the maps the app reads, plus the ids they belong to. */
    public static class Db {
        public final List<Map<String, Object>> docs = l(), applies = l(), contracts = l(), orders = l(), emails = l(),
                feedback = l(), ads = l(), activities = l(), groups = l(), groupUsers = l(), evaluations = l(), posts = l(),
                replies = l(), forums = l();

        private static List<Map<String, Object>> l() {
            return new CopyOnWriteArrayList<>();
        }
    }

    private static final Map<StubServer, Db> DBS = new WeakHashMap<>();
    static final String IMG = "img/1.png";

    public static synchronized Db db(StubServer s) {
        Db db = DBS.get(s);
        if (db == null)
            DBS.put(s, db = new Db());
        return db;
    }

    public static void register(StubServer s) {
        Db db = db(s);
        seed(s, db);
        s.on("/Document/GetRecommendList", r -> products(r, db, true));
        s.on("/Document/GetList", r -> products(r, db, false));
        s.on("/Document/Get", r -> {
            r.user();
            Map<String, Object> e = entry(db, r.get("documentId"));
            return map("Document", e.get("Document"), "DocumentValue", e.get("DocumentValue"), "Companies", e.get("Companies"));
        });
        s.on("/Document/SendEmail", r -> {
            db.emails.add(map("UserId", r.user().get("UserId"), "DocumentId", doc(db, r.get("DocumentId")).get("DocumentId"),
                    "Email", r.require("Email", "请输入正确的邮箱"), "AddTime", StubServer.now()));
            return null;
        });
        s.on("/Document/SendContract", r -> {
            Map<String, Object> u = r.user(), d = doc(db, r.get("DocumentId"));
            String address = r.get("Address").isEmpty() ? (String) u.get("Address") : r.get("Address");
            db.applies.add(map("ApplyId", s.newId(), "UserId", u.get("UserId"), "DocumentId", d.get("DocumentId"),
                    "DocumentName", d.get("Name"), "Count", num(r.get("Count")), "Price", num(r.get("Price")),
                    "Address", address, "Status", 1, "AddTime", StubServer.now()));
            return null;
        });
        s.on("/Document/ApplyList", r -> r.page(mine(db.applies, r.user(), null), 10));
        s.on("/Document/ContractList", r -> r.page(mine(db.contracts, r.user(), r.get("DocumentId")), 20));
        s.on("/Upload/ContractUpload", r -> {
            r.user();
            StringBuilder paths = new StringBuilder();
            for (byte[] file : r.files.values()) {
                String path = "upload/" + s.newId() + ".png";
                s.files.put(path, file);
                paths.append(paths.length() > 0 ? ";" : "").append(path);
            }
            if (paths.length() == 0)
                throw new ApiError(400, "请选择图片");
            return map("Path", paths.toString());
        });
        s.on("/Advertising/GetIndexList", r -> {
            r.user();
            return linked(s, db.ads, "Value");
        });
        s.on("/Activity/GetList", r -> {
            r.user();
            return r.page(linked(s, newest(db.activities), "LinkUrl"), 10);
        });
        s.on("/Feedback/Add", r -> {
            db.feedback.add(map("UserId", r.user().get("UserId"), "Content", r.require("content", "请输入反馈意见"),
                    "Device", r.get("device"), "AddTime", StubServer.now()));
            return null;
        });
        s.on("/Order/CreateOrder", r -> {
            Map<String, Object> u = r.user();
            Object auth = u.get("Authentication");
            if (!(auth instanceof Map) || !"2".equals(String.valueOf(((Map<?, ?>) auth).get("Status"))))
                throw new ApiError(400, "报单仅对认证用户开放,请先认证");
            Map<String, Object> o = map("OrderId", s.newId(), "UserId", u.get("UserId"), "AddTime", StubServer.now(),
                    "RebatePrice", 0, "RewardPrice", 0);
            submit(s, db, r, u, o);
            db.orders.add(o);
            return o.get("OrderId");
        });
        s.on("/Order/UpdateOrder", r -> {
            Map<String, Object> u = r.user(), o = find(db.orders, "OrderId", r.get("OrderId"), "报单不存在");
            if (!o.get("UserId").equals(u.get("UserId")))
                throw new ApiError(403, "只能修改自己的报单");
            if (!o.get("Status").equals(3))
                throw new ApiError(400, "只有审核未通过的报单可以修改");
            submit(s, db, r, u, o);
            return null;
        });
        s.on("/Order/OrderDetail", r -> {
            r.user();
            Map<String, Object> o = find(db.orders, "OrderId", r.get("OrderId"), "报单不存在"), g = teamOf(db, o);
            Map<String, Object> data = map("Order", o, "Document", pick(doc(db, o.get("DocumentId")), "DocumentId", "Name"),
                    "User", s.publicUser(s.users.get(o.get("UserId"))));
            if (g != null) {
                boolean leader = g.get("UserId").equals(o.get("UserId"));
                data.put("Group", new LinkedHashMap<>(GroupApi.group(db, g)));
                m(data.get("Group")).put("IsLeader", leader);
                data.put("IsLeader", leader);
            }
            return data;
        });
        String[] scopes = {"Personal", "Group", "JoinGroup"};
        for (int i = 0; i < 3; i++) {
            int scope = i;
            s.on("/Order/My" + scopes[i] + "Orders", r -> {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> o : newest(scope(db, r.user(), scope)))
                    rows.add(map("Order", o, "Document", pick(doc(db, o.get("DocumentId")), "Name")));
                return r.page(rows, 10);
            });
            s.on("/Order/My" + scopes[i] + "OrderList", r -> {
                Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
                double due = 0;
                for (Map<String, Object> o : newest(scope(db, r.user(), scope))) {
                    if (o.get("Status").equals(5))
                        continue;
                    due += dbl(o.get("RebatePrice"));
                    Map<String, Object> g = teamOf(db, o), row = rows.get(o.get("DocumentId") + "/" + o.get("GroupId"));
                    if (row == null) {
                        rows.put(o.get("DocumentId") + "/" + o.get("GroupId"), row = map("Document",
                                pick(doc(db, o.get("DocumentId")), "Name"), "Orders", new ArrayList<>()));
                        if (g != null)
                            row.put("Group", pick(g, "GroupId", "Title"));
                    }
                    list(row.get("Orders")).add(o);
                }
                return map("DataList", r.page(new ArrayList<>(rows.values()), 10), "RebatePriceCount", due);
            });
        }
        s.on("/Order/RebateList", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> o : newest(mine(db.orders, r.user(), null)))
                if (o.get("Status").equals(5))
                    rows.add(map("Document", pick(doc(db, o.get("DocumentId")), "Name"), "Order", o));
            return map("DataList", r.page(rows, 10));
        });
        s.on("/Order/GroupUserOrderList", r -> {
            r.user();
            Map<String, Object> u = s.users.get(r.get("UserId"));
            if (u == null)
                throw new ApiError(404, "用户不存在");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> o : newest(db.orders))
                if (o.get("UserId").equals(u.get("UserId")) && o.get("GroupId").equals(r.get("GroupId")))
                    rows.add(o);
            return map("User", s.publicUser(u), "CountPrice", num(GroupApi.raised(db, r.get("GroupId"), r.get("UserId"))),
                    "Orders", r.page(rows, 20));
        });
    }

    /** A product with plain default figures, listed under its category; change its fields as needed. */
    public static Map<String, Object> addProduct(StubServer s, String name, String category, String status, boolean recommend) {
        String t = StubServer.now(), id = s.newId();
        Map<String, Object> d = map("DocumentId", id, "Name", name, "Status", status, "Category", category,
                "StartPrice", 100, "CountNewWorth", "1.0520", "CountIncome", 5.2, "MaxRebateRate", 1.5,
                "AppointRate", 0.3, "CompleteRate", 0.1, "AddTime", t, "Highlights", name + "：稳健收益，专业管理",
                "TrendUrl", IMG, "Phone", "4006001234", "CollectStartTime", t, "CollectEndTime", t,
                "SubscribePrice", 1, "ExitPrice", 0, "ManagePrice", 2, "IncomeAllot", "按季度分配", "OpenDay", "每月15日",
                "LockPeriod", "6个月", "FoundTime", t, "OpenTime", t, "PayType", "银行转账", "LockTime", "6个月",
                "Period", "24个月", "AddPrice", 10, "EndTime", "12个月", "Size", 5000, "IncomeRate", "8%-10%",
                "OpenType", "OpenType-1", "OrganizationType", "OrganizationType-1", "Stock", "A股", "Idea", "价值投资",
                "CapitalType", "人民币", "SaveTime", "3年", "OptimizeCount", 1, "Direction", "长期持有优质企业",
                "PersonGainSharing", Arrays.asList(map("text", "100万以下", "value", "1.0%"), map("text", "100万及以上", "value", "1.5%")),
                "GroupGainSharing", Arrays.asList(map("text", "500万以下", "value", "1.2%"), map("text", "500万及以上", "value", "1.8%")));
        db(s).docs.add(map("Document", d, "Recommend", recommend,
                "DocumentValue", Arrays.asList(map("NetWorth", 1.052, "NetValue", 1.052, "CountIncome", 5.2)),
                "Companies", Arrays.asList(map("Title", name + "管理人", "SerialNumber", "P100" + id, "Size", "20亿",
                        "Merit", "十年从业经验", "Intro", "专注于" + name, "Logo", IMG))));
        return d;
    }

    /** The back office publishes an activity with a page of its own (served here); the newest is listed first. */
    public static Map<String, Object> addActivity(StubServer s, String title) {
        String page = "activity/" + s.newId() + ".html";
        s.files.put(page, ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        Map<String, Object> a = map("ActivityId", s.newId(), "Title", title, "Intro", title, "PicUrl", IMG,
                "AddTime", StubServer.now(), "Page", page);
        db(s).activities.add(a);
        return a;
    }

    /** The back office sends the contract for the user's newest open request on the document; returns its number. */
    public static String sendContract(StubServer s, String userId, String documentId) {
        Db db = db(s);
        for (Map<String, Object> a : newest(db.applies))
            if (a.get("UserId").equals(userId) && a.get("DocumentId").equals(documentId) && a.get("Status").equals(1)) {
                a.put("Status", 2);
                String id = s.newId(), number = "HT" + id;
                db.contracts.add(map("ContractId", id, "ContractNumber", number, "UserId", userId, "DocumentId", documentId,
                        "DocumentName", a.get("DocumentName"), "Count", a.get("Count"), "Price", a.get("Price"),
                        "Address", a.get("Address"), "AddTime", StubServer.now()));
                return number;
            }
        throw new IllegalStateException("no open contract request");
    }

    /** Review passed (Status 2, notice 23); the team's raised sum grows. */
    public static void approveOrder(StubServer s, String orderId) {
        decide(s, orderId, 2, null, 23);
    }

    /** Review failed (Status 3, the reason as StatusIntro, notice 24); the owner may correct and resubmit it. */
    public static void rejectOrder(StubServer s, String orderId, String reason) {
        decide(s, orderId, 3, reason, 24);
    }

    /** Commission fixed for an approved order (Status 4): basic rebate and team reward, in yuan. */
    public static void setRebate(StubServer s, String orderId, double rebate, double reward) {
        Map<String, Object> o = find(db(s).orders, "OrderId", orderId, "no order");
        o.putAll(map("Status", 4, "RebatePrice", num(rebate), "RewardPrice", num(reward), "UpdateTime", StubServer.now()));
    }

    /** Commission paid (Status 5): RebateList lists it and the owner's TotalRebate grows. */
    public static void payRebate(StubServer s, String orderId, String rebateNumber, String remark) {
        Map<String, Object> o = find(db(s).orders, "OrderId", orderId, "no order"), u = s.users.get(o.get("UserId"));
        o.putAll(map("Status", 5, "RebateNumber", rebateNumber, "RebateRemark", remark, "RebateTime", StubServer.now(),
                "UpdateTime", StubServer.now()));
        u.put("TotalRebate", dbl(u.get("TotalRebate")) + dbl(o.get("RebatePrice")) + dbl(o.get("RewardPrice")));
    }

    /** UserDetail's Orders rows for a user: the order, its team and captain, and the captain's rating of the user. */
    public static List<Map<String, Object>> userOrders(StubServer s, String userId) {
        Db db = db(s);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> o : newest(db.orders)) {
            if (!o.get("UserId").equals(userId))
                continue;
            Map<String, Object> g = teamOf(db, o), row = map("Order", o, "GroupInfo", map()); // the app reads GroupInfo/Group
            if (g != null) {
                row.put("GroupInfo", map("Group", GroupApi.group(db, g), "User", map("UserId", g.get("UserId"))));
                Map<String, Object> e = find(db.evaluations, "Key", g.get("GroupId") + "/" + userId, null);
                row.put("GroupUserEvaluation", e == null ? map() : e); // the app reads GroupUserEvaluation/Point
            }
            rows.add(row);
        }
        return rows;
    }

    static void decide(StubServer s, String orderId, int status, String reason, int notice) {
        Map<String, Object> o = find(db(s).orders, "OrderId", orderId, "no order");
        o.putAll(map("Status", status, "StatusIntro", reason, "UpdateTime", StubServer.now()));
        s.notice((String) o.get("UserId"), notice, orderId, null);
    }

    private static void submit(StubServer s, Db db, Request r, Map<String, Object> u, Map<String, Object> o) {
        Map<String, Object> d = doc(db, r.get("DocumentId"));
        if (!"2".equals(d.get("Status")))
            throw new ApiError(400, "该产品当前不可报单");
        String number = r.require("contractNumber", "请输入合同编号");
        if (find(mine(db.contracts, u, d.get("DocumentId")), "ContractNumber", number, null) == null)
            throw new ApiError(400, "合同编号无效");
        Map<String, Object> g = r.get("GroupId").isEmpty() ? null : find(db.groups, "GroupId", r.get("GroupId"), "队伍不存在");
        if (g != null && (!g.get("Status").equals(2) || !g.get("DocumentId").equals(d.get("DocumentId"))
                || GroupApi.membership(db, g.get("GroupId"), u.get("UserId"), 2) == null))
            throw new ApiError(400, "只能在自己参与的募资中队伍报单");
        o.putAll(map("DocumentId", d.get("DocumentId"), "GroupId", r.get("GroupId"), "Price", num(r.get("Price")),
                "Remark", r.get("Remark"), "ContractNumber", number, "CustomerName", u.get("Name"),
                "ContractSignPic", r.require("ContractSignPic", "请上传合同签字页图片"),
                "PayPic", r.require("PayPic", "请上传打款凭据图片"), "OtherPic", r.get("OtherPic"),
                "PeoplePic", r.get("PeoplePic"), "Status", 1, "StatusIntro", null, "UpdateTime", StubServer.now()));
        if (g != null && !g.get("UserId").equals(u.get("UserId")))
            s.notice((String) g.get("UserId"), 22, (String) o.get("OrderId"), u);
    }

    private static Object products(Request r, Db db, boolean recommend) {
        r.user();
        String category = r.get("category"), key = r.get("keyword");
        boolean all = !r.params.containsKey("page");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> e : db.docs) {
            Map<String, Object> d = m(e.get("Document"));
            if ((!recommend || e.get("Recommend").equals(true)) && (category.isEmpty() || category.equals(d.get("Category")))
                    && ((String) d.get("Name")).contains(key) && (!all || "2".equals(d.get("Status"))))
                rows.add(map("Document", d, "GroupCount", GroupApi.groupsOf(db, d.get("DocumentId")).size()));
        }
        int order = Math.max(0, Math.min(5, r.getInt("order", 0)));
        String k = new String[]{"DocumentId", "MaxRebateRate", "StartPrice", "CountIncome", "CountIncome", "AppointRate"}[order];
        rows.sort((a, b) -> (order == 2 ? 1 : -1) * Double.compare(dbl(m(a.get("Document")).get(k)), dbl(m(b.get("Document")).get(k))));
        return r.page(rows, all ? Math.max(1, rows.size()) : 10);
    }

    /** Orders of the user's own (0 personal, 2 in others' teams) or of the teams the user leads (1). */
    private static List<Map<String, Object>> scope(Db db, Map<String, Object> u, int scope) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> o : db.orders) {
            Map<String, Object> g = teamOf(db, o);
            boolean own = o.get("UserId").equals(u.get("UserId"));
            if (scope == 0 ? own && "".equals(o.get("GroupId")) : g != null
                    && (scope == 1 ? g.get("UserId").equals(u.get("UserId")) : own && !g.get("UserId").equals(u.get("UserId"))))
                rows.add(o);
        }
        return rows;
    }

    private static void seed(StubServer s, Db db) {
        s.files.put(IMG, Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        String[][] pages = {{"ad/1.html", "新手理财节"}, {"ad/2.html", "组队投资送好礼"}, {"ad/3.html", "春季私募路演"}};
        for (String[] p : pages)
            s.files.put(p[0], ("<html><head><meta charset=\"utf-8\"><title>" + p[1] + "</title></head><body><h3>" + p[1]
                    + "</h3></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        db.ads.add(map("PicUrl", IMG, "Title", pages[0][1], "Page", pages[0][0]));
        db.ads.add(map("PicUrl", IMG, "Title", pages[1][1], "Page", pages[1][0]));
        db.activities.add(map("ActivityId", s.newId(), "Title", pages[2][1], "Intro", "线下路演，名额有限", "PicUrl", IMG,
                "AddTime", StubServer.now(), "Page", pages[2][0]));
        addProduct(s, "葫芦新三板精选一号", "XSB", "1", false).putAll(map("StartPrice", 50, "MaxRebateRate", 1.2, "CountIncome", 3.1));
        addProduct(s, "葫芦成长VC基金", "VCPE", "2", true).putAll(map("StartPrice", 300, "MaxRebateRate", 2.5, "AppointRate", 0.6));
        addProduct(s, "葫芦定增优选", "DZBG", "3", false).putAll(map("StartPrice", 100, "MaxRebateRate", 1.8, "CountIncome", 7.4));
        addProduct(s, "葫芦阳光稳健一期", "YGSM", "2", true).putAll(map("StartPrice", 100, "MaxRebateRate", 1.5, "CountIncome", 9.8));
        addProduct(s, "葫芦另类配置计划", "OTHER", "4", false).putAll(map("StartPrice", 200, "MaxRebateRate", 1.0, "CompleteRate", 1));
    }

    /** The rows with the full address of their page (served here) under key. */
    private static List<Map<String, Object>> linked(StubServer s, List<Map<String, Object>> rows, String key) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            out.add(new LinkedHashMap<>(row));
            out.get(out.size() - 1).put(key, s.base() + "/" + row.get("Page"));
        }
        return out;
    }

    static Map<String, Object> entry(Db db, Object documentId) {
        for (Map<String, Object> e : db.docs)
            if (m(e.get("Document")).get("DocumentId").equals(documentId))
                return e;
        throw new ApiError(404, "产品不存在");
    }

    static Map<String, Object> doc(Db db, Object documentId) {
        return m(entry(db, documentId).get("Document"));
    }

    static Map<String, Object> teamOf(Db db, Map<String, Object> order) {
        return find(db.groups, "GroupId", order.get("GroupId"), null);
    }

    /** The user's rows (by UserId), newest first, only those of the document unless it is null. */
    static List<Map<String, Object>> mine(List<Map<String, Object>> rows, Map<String, Object> u, Object documentId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : newest(rows))
            if (row.get("UserId").equals(u.get("UserId")) && (documentId == null || documentId.equals(row.get("DocumentId"))))
                out.add(row);
        return out;
    }

    /** The row whose key has this value; null, or the refusal with that message, when there is none. */
    static Map<String, Object> find(List<Map<String, Object>> rows, String key, Object value, String missing) {
        for (Map<String, Object> row : rows)
            if (String.valueOf(row.get(key)).equals(String.valueOf(value)))
                return row;
        if (missing == null)
            return null;
        throw new ApiError(404, missing);
    }

    static <T> List<T> newest(List<T> rows) {
        List<T> out = new ArrayList<>(rows);
        Collections.reverse(out);
        return out;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> pick(Map<String, Object> from, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys)
            m.put(k, from.get(k));
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> m(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return (List<Object>) o;
    }

    static double dbl(Object v) {
        try {
            return Double.parseDouble(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A number as the app shows it: whole numbers without ".0". */
    static Object num(Object v) {
        double d = dbl(v);
        return d == Math.rint(d) ? (Object) (long) d : d;
    }
}
