/*
 * Stand-in backend, social: friends, notices, unions ("sociaties") and chat messages (api.md §8, §9, §10 Session).
 */
package com.lanterix.tanghulu.server;

import static com.lanterix.tanghulu.server.AccountApi.err;
import static com.lanterix.tanghulu.server.AccountApi.id;
import static com.lanterix.tanghulu.server.AccountApi.map;
import static com.lanterix.tanghulu.server.AccountApi.str;

import com.lanterix.tanghulu.server.StubServer.Handler;
import com.lanterix.tanghulu.server.StubServer.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiPredicate;

public class SocialApi {
    private static class State {
        final Set<String> friends = ConcurrentHashMap.newKeySet();
        /** Unions {SociatyId, Title, Intro, AddTime, UserId (chair)}, oldest first. */
        final List<Map<String, Object>> sociaties = new CopyOnWriteArrayList<>();
        /** Memberships {SociatyUserId, SociatyId, UserId, Status 1 applied, 2 member, 3 refused}. */
        final List<Map<String, Object>> members = new CopyOnWriteArrayList<>();
        final List<Map<String, Object>> messages = new CopyOnWriteArrayList<>();
    }

    private static final Map<StubServer, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    public static void register(final StubServer s) {
        final State t = st(s);
        s.on("/Friend/FriendList", r -> {
            String me = id(r.user());
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> u : AccountApi.users(s))
                if (isFriend(s, me, id(u)))
                    l.add(map("Friend", s.publicUser(u)));
            return l;
        });
        s.on("/Friend/DeleteFriend", r -> {
            Map<String, Object> me = r.user();
            String f = r.get("FriendUserId");
            if (!isFriend(s, id(me), f))
                throw err("对方不是你的好友");
            t.friends.remove(id(me) + "|" + f);
            t.friends.remove(f + "|" + id(me));
            s.notice(f, 3, id(me), me);
            return null;
        });
        s.on("/Notice/SendFriendNotice", r -> {
            Map<String, Object> me = r.user(), u = AccountApi.user(s, r.get("NoticeUserId"));
            if (u == me)
                throw err("不能添加自己为好友");
            if (isFriend(s, id(me), id(u)))
                throw err("你们已经是好友了");
            s.notice(id(u), 1, id(me), me);
            return null;
        });
        s.on("/Notice/NoticeList", r -> {
            String me = id(r.user());
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> n : s.notices)
                if (me.equals(n.get("ToUserId")))
                    l.add(0, n);
            return r.page(l, 20);
        });
        s.on("/Notice/HandleNotice", r -> {
            Map<String, Object> me = r.user(), n = notice(s, r);
            if ("2".equals(n.put("Status", "2")))
                return null;
            int type = ((Number) n.get("Type")).intValue();
            String data = str(n, "DataId"), from = str(n, "UserId");
            if (type == 1) {
                befriend(s, id(me), data);
                s.notice(data, 4, id(me), me);
            } else if (type == 15 && !in(t, data, id(me))) {
                Map<String, Object> m = membership(t, data, id(me));
                if (m == null)
                    t.members.add(map("SociatyUserId", s.newId(), "SociatyId", data, "UserId", id(me), "Status", 2));
                else
                    m.put("Status", 2);
                s.notice(from, 30, data, me);
            }
            Handler more = s.handlers.get("notice:" + type);
            return more == null ? null : more.handle(r);
        });
        s.on("/Notice/RefuseNotice", r -> {
            Map<String, Object> me = r.user(), n = notice(s, r);
            if (!"2".equals(n.put("Status", "2")) && ((Number) n.get("Type")).intValue() == 1)
                s.notice(str(n, "DataId"), 2, id(me), me);
            return null;
        });
        list(s, "/Sociaty/SociatyList", (me, so) -> true);
        list(s, "/Sociaty/MyCreateSociatyList", (me, so) -> me.equals(so.get("UserId")));
        list(s, "/Sociaty/MySociatyList", (me, so) -> status(t, str(so, "SociatyId"), me) == 2);
        list(s, "/Sociaty/MyApplyList", (me, so) -> status(t, str(so, "SociatyId"), me) == 1);
        s.on("/Sociaty/SociatyDetail", r -> {
            r.user();
            Map<String, Object> so = sociaty(t, r.get("SociatyId"));
            List<Object> users = new ArrayList<>(), applicants = new ArrayList<>();
            for (Map<String, Object> m : t.members)
                if (so.get("SociatyId").equals(m.get("SociatyId"))) {
                    Map<String, Object> u = s.publicUser(s.users.get(str(m, "UserId")));
                    if (m.get("Status").equals(2))
                        users.add(u);
                    if (m.get("Status").equals(1)) {
                        u.put("SociatyUserId", m.get("SociatyUserId"));
                        applicants.add(u);
                    }
                }
            return map("Sociaty", view(t, so), "User", s.publicUser(s.users.get(str(so, "UserId"))),
                    "SociatyUsers", users, "ApplyUsers", applicants);
        });
        s.on("/Sociaty/CreateSociaty", r -> {
            String id = s.newId();
            t.sociaties.add(map("SociatyId", id, "Title", r.require("Title", "请输入公会名称"),
                    "Intro", r.require("Intro", "请输入公会简介"), "AddTime", StubServer.now(), "UserId", id(r.user())));
            return id;
        });
        s.on("/Sociaty/UpdateSociaty", r -> {
            Map<String, Object> so = sociaty(t, r.get("SociatyId"));
            if (!so.get("UserId").equals(id(r.user())))
                throw err("只有会长可以编辑公会");
            so.put("Title", r.require("Title", "请输入公会名称"));
            so.put("Intro", r.require("Intro", "请输入公会简介"));
            return null;
        });
        s.on("/Sociaty/ApplySociaty", r -> {
            Map<String, Object> me = r.user(), so = sociaty(t, r.get("SociatyId"));
            String sid = str(so, "SociatyId");
            if (in(t, sid, id(me)))
                throw err("你已是该公会成员");
            if (status(t, sid, id(me)) == 1)
                throw err("已提交申请，请等待会长审核");
            Map<String, Object> m = membership(t, sid, id(me));
            if (m == null)
                t.members.add(map("SociatyUserId", s.newId(), "SociatyId", sid, "UserId", id(me), "Status", 1));
            else
                m.put("Status", 1);
            s.notice(str(so, "UserId"), 14, sid, me);
            return null;
        });
        s.on("sociaty:chair", r -> sociaty(t, r.get("SociatyId")).get("UserId"));
        decide(s, "/Sociaty/AgreeJoinSociaty", 1, 16);
        decide(s, "/Sociaty/RejectSociatyUser", 1, 17);
        decide(s, "/Sociaty/DeleteSociatyUser", 2, 20);
        s.on("/Sociaty/SendSociatyNotice", r -> {
            Map<String, Object> me = r.user(), so = sociaty(t, r.get("DataId")), u = AccountApi.user(s, r.get("NoticeUserId"));
            String sid = str(so, "SociatyId");
            if (!in(t, sid, id(me)))
                throw err("你不是该公会成员");
            if (in(t, sid, id(u)))
                throw err("对方已是该公会成员");
            s.notice(id(u), 15, sid, me);
            return null;
        });
        // The IM service's door, used by the chat SDK's stand-in (RongIM.sendMessage), not by the app's code.
        s.on("/im/send", r -> {
            for (Map<String, Object> u : s.users.values())
                if (u.get("Token").equals(r.get("token"))) {
                    sendMessage(s, id(u), id(AccountApi.user(s, r.get("targetId"))), r.require("content", "请输入聊天内容"));
                    return null;
                }
            throw err("未连接聊天服务");
        });
        s.on("/Session/MessageList", r -> {
            String me = id(r.user()), f = r.get("friendUserId");
            long until = Long.MAX_VALUE;
            try {
                until = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(r.get("time")).getTime() + 60000;
            } catch (java.text.ParseException e) {
                // no time: up to now
            }
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> m : t.messages)
                if ((long) m.get("time") < until && (m.get("from").equals(me) && m.get("to").equals(f)
                        || m.get("from").equals(f) && m.get("to").equals(me)))
                    l.add(0, map("cover", str(s.users.get(str(m, "from")), "Cover"), "mine", m.get("from").equals(me),
                            "text", m.get("text"), "time", m.get("time"), "userid", m.get("from")));
            List<Object> page = r.page(l, 20);
            Collections.reverse(page);
            return page;
        });
    }

    /**
     * A chat message from one user to another, as the chat service carries it (/im/send): kept for
     * /Session/MessageList and announced to the receiver by notice 1000. The app names no endpoint to send one.
     */
    public static void sendMessage(StubServer s, String fromUserId, String toUserId, String text) {
        st(s).messages.add(map("from", fromUserId, "to", toUserId, "text", text, "time", System.currentTimeMillis()));
        s.notice(toUserId, 1000, fromUserId, s.users.get(fromUserId));
    }

    /** Makes two users friends, as an accepted request would (for tests' setup). */
    public static void befriend(StubServer s, String a, String b) {
        st(s).friends.add(a + "|" + b);
        st(s).friends.add(b + "|" + a);
    }

    public static boolean isFriend(StubServer s, String a, String b) {
        return st(s).friends.contains(a + "|" + b);
    }

    /** The unions a user chairs or belongs to, flat {SociatyId, Title}. */
    public static List<Object> sociatiesOf(StubServer s, String userId) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> so : st(s).sociaties)
            if (in(st(s), str(so, "SociatyId"), userId))
                l.add(map("SociatyId", so.get("SociatyId"), "Title", so.get("Title")));
        return l;
    }

    private static State st(StubServer s) {
        return STATES.computeIfAbsent(s, k -> new State());
    }

    private static void list(final StubServer s, final String path, final BiPredicate<String, Map<String, Object>> which) {
        s.on(path, r -> {
            String me = id(r.user()), key = r.get("Keyword").trim();
            State t = st(s);
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> so : t.sociaties)
                if (which.test(me, so) && str(so, "Title").contains(key))
                    l.add(0, map("Sociaty", view(t, so), "User", s.publicUser(s.users.get(str(so, "UserId")))));
            if (path.endsWith("/SociatyList"))
                l.sort(Comparator.comparing(m -> -(int) ((Map<?, ?>) m.get("Sociaty")).get("MemberCount")));
            return r.page(l, 20);
        });
    }

    /** The chair's answer to an application (from status 1) or removal of a member (from 2); leaves the notice. */
    private static void decide(final StubServer s, String path, final int from, final int notice) {
        s.on(path, r -> {
            Map<String, Object> me = r.user();
            State t = st(s);
            String v = r.get("SociatyUserId");
            for (Map<String, Object> m : t.members)
                if (m.get("Status").equals(from) && (v.equals(m.get("SociatyUserId")) || v.equals(m.get("UserId")))
                        && id(me).equals(sociaty(t, str(m, "SociatyId")).get("UserId"))) {
                    if (notice == 20)
                        t.members.remove(m);
                    m.put("Status", notice == 16 ? 2 : 3);
                    s.notice(str(m, "UserId"), notice, str(m, "SociatyId"), me);
                    return null;
                }
            throw err(from == 1 ? "申请不存在" : "成员不存在");
        });
    }

    private static Map<String, Object> notice(StubServer s, Request r) {
        String me = id(r.user()), id = r.get("NoticeId");
        for (Map<String, Object> n : s.notices)
            if (id.equals(n.get("NoticeId")) && me.equals(n.get("ToUserId")))
                return n;
        throw err("通知不存在");
    }

    private static Map<String, Object> sociaty(State t, String id) {
        for (Map<String, Object> so : t.sociaties)
            if (so.get("SociatyId").equals(id))
                return so;
        throw err("公会不存在");
    }

    private static Map<String, Object> membership(State t, String sociatyId, String userId) {
        for (Map<String, Object> m : t.members)
            if (m.get("SociatyId").equals(sociatyId) && m.get("UserId").equals(userId))
                return m;
        return null;
    }

    /** The user's membership status in the union (0 none, 1 applied, 2 member, 3 refused); the chair has none. */
    private static int status(State t, String sociatyId, String userId) {
        Map<String, Object> m = membership(t, sociatyId, userId);
        return m == null ? 0 : (int) m.get("Status");
    }

    /** Whether the user chairs or belongs to the union. */
    private static boolean in(State t, String sociatyId, String userId) {
        return status(t, sociatyId, userId) == 2 || userId.equals(sociaty(t, sociatyId).get("UserId"));
    }

    private static Map<String, Object> view(State t, Map<String, Object> so) {
        int count = 1;
        for (Map<String, Object> m : t.members)
            if (m.get("SociatyId").equals(so.get("SociatyId")) && m.get("Status").equals(2))
                count++;
        return map("SociatyId", so.get("SociatyId"), "Title", so.get("Title"), "Intro", so.get("Intro"),
                "MemberCount", count, "AddTime", so.get("AddTime"));
    }
}
