/*
 * Stand-in backend, accounts: SMS codes, sign-up and log-in, the profile edits, uploads of pictures, broker
 * authentication, app info and config, devices, and the static pages (api.md §1, §2, §10, §11).
 */
package com.lanterix.tanghulu.server;

import com.lanterix.tanghulu.server.StubServer.ApiError;
import com.lanterix.tanghulu.server.StubServer.Request;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class AccountApi {
    /** The version GetInfo reports; above the installed versionName the app offers /appupdate/android/<it>.apk. */
    public static volatile String androidVersion = "1.0.0";
    private static final long CODE_LIFE = 10 * 60 * 1000L;
    private static final SecureRandom RND = new SecureRandom();
    private static final Map<StubServer, Map<String, Object[]>> CODES = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<StubServer, Map<String, Map<String, Object>>> DEVICES = Collections.synchronizedMap(new WeakHashMap<>());
    private static final String[][] PAGES = {
            {"user", "用户协议", "注册即表示您同意遵守淘葫芦的各项服务条款。"},
            {"jjr", "经纪人协议", "经纪人须如实提交认证资料，并遵守平台的报单与返佣规则。"},
            {"level", "等级说明", "等级随您的报单业绩与组队评价提升，等级越高可享佣金越多。"},
            {"helpcenter", "知识库", "这里汇集了产品、组队、报单与返佣的常见问题解答。"},
            {"shop", "积分商城", "积分可在商城兑换礼品，敬请期待更多商品上架。"},
            {"teamleader", "队长须知", "队长负责组建队伍、审核队员并在募集完成后提交报单。"},
            {"teammember", "队员须知", "队员加入队伍后须按约定金额报单，并服从队长安排。"},
            {"about", "关于我们", "淘葫芦是一款为成长型私募基金、专业投顾、三方理财机构搭建信息对接平台的全新APP。"}};

    public static void register(final StubServer s) {
        for (String[] p : PAGES)
            s.files.put("docs/" + p[0] + ".html", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + p[1]
                    + "</title></head><body><h1>" + p[1] + "</h1><p>" + p[2] + "</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
        s.on("/Phone/SendPhoneCode", r -> {
            String phone = r.require("phone", "请输入手机号"), code = String.valueOf(100000 + RND.nextInt(900000));
            codes(s).put(phone, new Object[]{code, System.currentTimeMillis()});
            System.out.println("[SMS " + phone + "] 您的淘葫芦验证码是" + code + "，10分钟内有效。");
            return null;
        });
        s.on("/Account/IsPhoneExist", r -> s.userByPhone(r.get("phone")) != null);
        s.on("/Account/IsNameExist", r -> byName(s, r.get("name")) != null);
        s.on("/Account/Register", r -> {
            String phone = r.require("phone", "请输入手机号"), pwd = r.get("password"), name = r.require("name", "昵称不能为空");
            checkCode(s, phone, r.get("code"), pwd, 6);
            if (s.userByPhone(phone) != null)
                throw err("该手机号已注册");
            if (byName(s, name) != null)
                throw err("昵称已被占用，请重新输入");
            codes(s).remove(phone);
            return self(s, addUser(s, phone, pwd, name));
        });
        s.on("/Account/Login", r -> {
            Map<String, Object> u = s.userByPhone(r.get("phone"));
            if (u == null || !r.get("password").equals(s.passwords.get(id(u))))
                throw err("手机号或密码错误");
            return self(s, u);
        });
        s.on("/Account/ResetPassword", r -> {
            String phone = r.get("phone");
            Map<String, Object> u = s.userByPhone(phone);
            if (u == null)
                throw err("该手机号未注册");
            checkCode(s, phone, r.get("code"), r.get("password"), 8);
            codes(s).remove(phone);
            s.passwords.put(id(u), r.get("password"));
            return null;
        });
        s.on("/Account/GetUserInfo", r -> {
            Map<String, Object> u = user(s, r.get("userId"));
            String cover = str(u, "Cover");
            return map("UserId", id(u), "NickName", u.get("NickName"), "Cover", cover.isEmpty() ? "" : s.base() + "/" + cover);
        });
        s.on("/Account/UserDetail", r -> {
            String me = id(r.user());
            Map<String, Object> u = user(s, r.get("UserId"));
            return map("User", s.publicUser(u), "IsFriend", SocialApi.isFriend(s, me, id(u)),
                    "Sociaties", SocialApi.sociatiesOf(s, id(u)), "Orders", DocumentApi.userOrders(s, id(u)));
        });
        s.on("/Account/UpdateCover", r -> set(r, "Cover", r.require("cover", "请选择头像")));
        s.on("/Account/UpdateName", r -> {
            Map<String, Object> me = r.user(), other = byName(s, r.require("name", "请输入昵称"));
            if (other != null && other != me)
                throw err("昵称已被占用，请重新输入");
            me.put("Name", r.get("name").trim());
            return set(r, "NickName", r.get("name").trim());
        });
        s.on("/Account/UpdateBankCard", r -> {
            set(r, "BankName", r.require("BankName", "请输入银行名称"));
            return set(r, "BankCardNumber", r.require("BankCardNumber", "请输入银行卡号"));
        });
        s.on("/Account/UpdateAddress", r -> set(r, "Address", r.require("Address", "请输入您的收件地址")));
        s.on("/Account/UpdateInvitePhone", r -> {
            Map<String, Object> me = r.user(), inviter = s.userByPhone(r.require("InvitePhone", "请输入正确的邀请码"));
            if (inviter == null)
                throw err("邀请人不存在");
            if (inviter == me)
                throw err("不能填写自己的手机号");
            return set(r, "InvitePhone", inviter.get("Phone"));
        });
        s.on("/Account/InviteList", r -> {
            String phone = str(r.user(), "Phone");
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> u : users(s))
                if (phone.equals(u.get("InvitePhone")))
                    l.add(s.publicUser(u));
            return r.page(l, 10);
        });
        s.on("/Account/AddBusinessCard", r -> {
            set(r, "Area", r.require("area", "请输入你的地区"));
            return set(r, "BusinessCard", r.require("businessCard", "请选择名片图片"));
        });
        s.on("/Account/CreateUserAuthentication", r -> {
            String card = r.require("NameCardPic", "请选择名片正面照片");
            for (String k : new String[]{"Gender", "BankName", "BankCardNumber", "Address"})
                set(r, k, r.get(k));
            return set(r, "Authentication", map("Status", 1, "StatusIntro", "", "IdCardFrontPic", r.get("IdCardFrontPic"),
                    "IdCardBackPic", r.get("IdCardBackPic"), "NameCardPic", card));
        });
        s.on("/Upload/CoverUpload", r -> {
            r.user();
            if (r.files.isEmpty())
                throw err("请选择图片");
            String path = "upload/" + s.newId() + ".png";
            s.files.put(path, r.files.values().iterator().next());
            return map("Path", path);
        });
        s.on("/Application/GetInfo", r -> map("AndroidVersion", androidVersion, "Phone", "400-800-6688",
                "Intro", s.base() + "/docs/about.html"));
        s.on("/Config/ConfigList", r -> {
            String url = s.base() + "/docs/about.html";
            String[] cfg = {"GoodShareText", "我在淘葫芦发现了一款好产品，快来一起看看吧！", "ShareUrl", url,
                    "ShareInvitFriends", "我在用淘葫芦，注册时填写我的手机号为邀请码，一起赚取佣金吧！", "ShareInvitFriendsURL", url,
                    "ShareAppToFriend", PAGES[PAGES.length - 1][2], "ShareAppToFriendURL", url};
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < cfg.length; i += 2)
                l.add(map("Code", cfg[i], "Title", cfg[i + 1]));
            return l;
        });
        s.on("/UserDevice/Save", r -> {
            DEVICES.computeIfAbsent(s, k -> new ConcurrentHashMap<>()).put(id(r.user()), map("DeviceId", r.get("DeviceId"),
                    "Platform", r.get("Platform"), "DeviceType", r.get("DeviceType"), "RegistrId", r.get("RegistrId")));
            return null;
        });
    }

    /** The code last sent to this phone by /Phone/SendPhoneCode (as the SMS inbox would show it), or null. */
    public static String lastCode(StubServer s, String phone) {
        Object[] c = codes(s).get(phone);
        return c == null ? null : (String) c[0];
    }

    /** Creates a user (the "Self" entity) with its one token; Register uses it, and tests may too. */
    public static Map<String, Object> addUser(StubServer s, String phone, String password, String name) {
        String id = s.newId(), now = StubServer.now();
        Map<String, Object> u = map("UserId", id, "Phone", phone, "Token", UUID.randomUUID().toString().replace("-", ""),
                "Name", name, "NickName", name, "Cover", "", "TotalRebate", 0.0, "Address", null, "Area", "",
                "BusinessCard", "", "BankName", "", "BankCardNumber", "", "InvitePhone", "", "VipLevel", 1, "Point", 0,
                "HistoryYearIncome", 0, "Gender", "", "AddTime", now, "MemberCount", 0, "MemberPoint", 0, "LeaderCount", 0,
                "LeaderPoint", 0, "LeaderSuccessCount", 0, "Experience", 0, "UpdateTime", now);
        s.passwords.put(id, password);
        s.users.put(id, u);
        return u;
    }

    /** The back office's decision on a broker authentication: Status 2 (approved) or 3 + intro, and notice 101/102. */
    public static void decideAuthentication(StubServer s, String userId, boolean approve, String intro) {
        @SuppressWarnings("unchecked")
        Map<String, Object> auth = (Map<String, Object>) s.users.get(userId).get("Authentication");
        auth.put("Status", approve ? 2 : 3);
        auth.put("StatusIntro", intro == null ? "" : intro);
        s.notice(userId, approve ? 101 : 102, userId, null);
    }

    /** The device that /UserDevice/Save stored for a user, or null. */
    public static Map<String, Object> device(StubServer s, String userId) {
        return DEVICES.computeIfAbsent(s, k -> new ConcurrentHashMap<>()).get(userId);
    }

    /** The push service's part: sends a message (extras: the notice it tells of) to the user's saved device; false without one.
     *  The push SDK stand-in reached is the app's: the one of the calling test's class loader (its Robolectric sandbox). */
    public static boolean push(StubServer s, String userId, String message, Map<String, Object> extras) {
        Map<String, Object> d = device(s, userId);
        try {
            return d != null && (Boolean) Class.forName("cn.jpush.android.api.JPushInterface", true,
                    Thread.currentThread().getContextClassLoader()).getMethod("push", String.class, String.class, String.class)
                    .invoke(null, d.get("RegistrId"), message, org.nutz.json.Json.toJson(extras, org.nutz.json.JsonFormat.compact()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object[]> codes(StubServer s) {
        return CODES.computeIfAbsent(s, k -> new ConcurrentHashMap<>());
    }

    private static void checkCode(StubServer s, String phone, String code, String password, int min) {
        Object[] c = codes(s).get(phone);
        if (c == null || !c[0].equals(code.trim()) || System.currentTimeMillis() - (Long) c[1] > CODE_LIFE)
            throw err("验证码错误或已过期");
        if (password.length() < min || password.length() > 16)
            throw err("密码长度有误!");
    }

    private static Map<String, Object> self(StubServer s, Map<String, Object> u) {
        Map<String, Object> d = new LinkedHashMap<>(u), inviter = s.userByPhone(str(u, "InvitePhone"));
        if (inviter != null)
            d.put("InviteUser", map("Cover", inviter.get("Cover"), "NickName", inviter.get("NickName"),
                    "VipLevel", inviter.get("VipLevel")));
        return d;
    }

    private static Object set(Request r, String key, Object value) {
        r.user().put(key, value);
        return value;
    }

    private static Map<String, Object> byName(StubServer s, String name) {
        for (Map<String, Object> u : s.users.values())
            if (name.trim().equals(u.get("Name")))
                return u;
        return null;
    }

    static Map<String, Object> user(StubServer s, String id) {
        Map<String, Object> u = s.users.get(id);
        if (u == null)
            throw err("用户不存在");
        return u;
    }

    /** All users, oldest first. */
    static List<Map<String, Object>> users(StubServer s) {
        List<Map<String, Object>> l = new ArrayList<>(s.users.values());
        l.sort(Comparator.comparing(u -> Long.valueOf(id(u))));
        return l;
    }

    static String id(Map<String, Object> m) {
        return (String) m.get("UserId");
    }

    static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : v.toString();
    }

    static ApiError err(String message) {
        return new ApiError(400, message);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
