/*
 * Stand-in server endpoints: teams ("groups"), the captain's evaluations of members, and posts with replies in the
 * product, team, union and front forums; the back office's team actions, as public static methods.
 */
package com.lanterix.tanghulu.server;

import static com.lanterix.tanghulu.server.DocumentApi.*;

import com.lanterix.tanghulu.server.StubServer.ApiError;
import com.lanterix.tanghulu.server.StubServer.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupApi {
    public static void register(StubServer s) {
        Db db = db(s);
        for (String[] f : new String[][]{{"理财交流", "新手入门", "私募问答", "投资心得"}, {"淘葫芦", "意见建议"}}) {
            List<Object> boards = new ArrayList<>();
            for (int i = 1; i < f.length; i++)
                boards.add(map("ForumId", s.newId(), "Title", f[i]));
            db.forums.add(map("Title", f[0], "List", boards));
        }
        String[] lists = {"NewGroupList", "MyGroup", "MyJoinedGroup", "MyAppliedGroup"};
        for (int i = 0; i < 4; i++) {
            int which = i;
            s.on("/Group/" + lists[i], r -> {
                Object me = r.user().get("UserId");
                List<Map<String, Object>> rows = new ArrayList<>();
                if (which == 3) {
                    for (Map<String, Object> gu : newest(db.groupUsers)) {
                        Map<String, Object> g = find(db.groups, "GroupId", gu.get("GroupId"), null);
                        if (gu.get("UserId").equals(me) && gu.containsKey("Apply") && g != null
                                && ((String) g.get("Title")).contains(r.get("Keyword")))
                            rows.add(row(s, db, g, "Status", gu.get("Status")));
                    }
                } else {
                    for (Map<String, Object> g : newest(db.groups))
                        if (((String) g.get("Title")).contains(r.get("Keyword")) && (which == 0 || (which == 1
                                ? g.get("UserId").equals(me) : !g.get("UserId").equals(me) && membership(db, g.get("GroupId"), me, 2) != null)))
                            rows.add(row(s, db, g));
                }
                return r.page(rows, 10);
            });
        }
        s.on("/Group/DocumentGroupList", r -> {
            r.user();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> g : newest(groupsOf(db, r.get("DocumentId"))))
                rows.add(row(s, db, g));
            return r.page(rows, 20);
        });
        s.on("/Group/DocumentGroupSimpleList", r -> {
            Object me = r.user().get("UserId");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> g : newest(groupsOf(db, r.get("documentId"))))
                if (g.get("Status").equals(2) && membership(db, g.get("GroupId"), me, 2) != null)
                    rows.add(map("Group", pick(g, "GroupId", "Title")));
            return r.page(rows, 20);
        });
        s.on("/Group/GroupDetail", r -> {
            r.user();
            Map<String, Object> g = find(db.groups, "GroupId", r.get("GroupId"), "队伍不存在");
            List<Object> members = new ArrayList<>(), applicants = new ArrayList<>(), orders = new ArrayList<>();
            boolean rated = true;
            for (Map<String, Object> gu : db.groupUsers) {
                if (!gu.get("GroupId").equals(g.get("GroupId")) || gu.get("Status").equals(3))
                    continue;
                Map<String, Object> row = map("GroupUserId", gu.get("GroupUserId"), "User", s.publicUser(s.users.get(gu.get("UserId"))));
                if (gu.get("Status").equals(1)) {
                    applicants.add(row);
                    continue;
                }
                row.put("Price", num(raised(db, g.get("GroupId"), gu.get("UserId"))));
                Object ev = find(db.evaluations, "Key", g.get("GroupId") + "/" + gu.get("UserId"), null);
                if (ev != null)
                    row.put("Evaluation", ev);
                rated &= ev != null || gu.get("UserId").equals(g.get("UserId"));
                members.add(row);
            }
            for (Map<String, Object> o : newest(db.orders))
                if (o.get("GroupId").equals(g.get("GroupId")))
                    orders.add(map("User", s.publicUser(s.users.get(o.get("UserId"))), "Order", o));
            return map("Group", group(db, g), "Document", pick(doc(db, g.get("DocumentId")), "DocumentId", "Name"),
                    "User", s.publicUser(s.users.get(g.get("UserId"))), "GroupUsers", members, "ApplyGroupUsers", applicants,
                    "Orders", orders, "CompleteEvaluation", rated);
        });
        s.on("/Group/CreateGroup", r -> {
            Map<String, Object> u = r.user(), g = map("GroupId", s.newId(), "Status", 1, "AddTime", StubServer.now(),
                    "UserId", u.get("UserId"));
            edit(db, r, g);
            db.groups.add(g);
            db.groupUsers.add(map("GroupUserId", s.newId(), "GroupId", g.get("GroupId"), "UserId", u.get("UserId"), "Status", 2));
            bump(u, "LeaderCount");
            return g.get("GroupId");
        });
        s.on("/Group/UpdateGroup", r -> {
            edit(db, r, captained(db, r, r.get("GroupId")));
            return null;
        });
        s.on("/Group/DeleteGroup", r -> {
            Map<String, Object> g = captained(db, r, r.get("GroupId"));
            db.groups.remove(g);
            db.groupUsers.removeIf(gu -> gu.get("GroupId").equals(g.get("GroupId")));
            return null;
        });
        s.on("/Group/JoinGroup", r -> {
            Map<String, Object> u = r.user(), g = find(db.groups, "GroupId", r.get("GroupId"), "队伍不存在"),
                    gu = membership(db, g.get("GroupId"), u.get("UserId"), 0);
            if (gu != null && !gu.get("Status").equals(3))
                throw new ApiError(400, gu.get("Status").equals(2) ? "你已是该队伍成员" : "已申请，请等待队长审核");
            db.groupUsers.remove(gu);
            db.groupUsers.add(map("GroupUserId", s.newId(), "GroupId", g.get("GroupId"), "UserId", u.get("UserId"),
                    "Status", 1, "Apply", true));
            s.notice((String) g.get("UserId"), 5, (String) g.get("GroupId"), u);
            return null;
        });
        s.on("/Group/AgreeGroupUser", r -> decide(s, db, r, true));
        s.on("/Group/RejectGroupUser", r -> decide(s, db, r, false));
        s.on("/Group/QuitGroupUser", r -> {
            Map<String, Object> u = r.user(), g = find(db.groups, "GroupId", r.get("GroupId"), "队伍不存在"),
                    gu = membership(db, g.get("GroupId"), u.get("UserId"), 2);
            if (gu == null || g.get("UserId").equals(u.get("UserId")))
                throw new ApiError(400, "你不是该队伍的队员");
            leave(s, db, g, gu, u, (String) g.get("UserId"), 10);
            return null;
        });
        s.on("/Group/DeleteGroupUser", r -> {
            Map<String, Object> gu = find(db.groupUsers, "GroupUserId", r.get("GroupUserId"), "队员不存在"),
                    g = captained(db, r, gu.get("GroupId"));
            if (!gu.get("Status").equals(2) || gu.get("UserId").equals(g.get("UserId")))
                throw new ApiError(400, "不能移除该成员");
            leave(s, db, g, gu, r.user(), (String) gu.get("UserId"), 11);
            return null;
        });
        s.on("/Group/ProceedGroup", r -> {
            Map<String, Object> g = captained(db, r, r.get("GroupId"));
            if (!g.get("Status").equals(1))
                throw new ApiError(400, "队伍已开始募资");
            g.put("Status", 2);
            for (Map<String, Object> gu : db.groupUsers)
                if (gu.get("GroupId").equals(g.get("GroupId")) && gu.get("Status").equals(2) && !gu.get("UserId").equals(g.get("UserId")))
                    s.notice((String) gu.get("UserId"), 26, (String) g.get("GroupId"), r.user());
            return null;
        });
        s.on("/Group/SendGroupNotice", r -> {
            Map<String, Object> u = r.user(), g = captained(db, r, r.get("DataId"));
            for (String id : r.require("NoticeUserId", "请选择好友").split(","))
                if (!SocialApi.isFriend(s, (String) u.get("UserId"), id.trim()))
                    throw new ApiError(400, "只能邀请好友");
            for (String id : r.get("NoticeUserId").split(","))
                s.notice(id.trim(), 6, (String) g.get("GroupId"), u);
            return null;
        });
        s.on("notice:6", r -> {
            Map<String, Object> n = find(s.notices, "NoticeId", r.get("NoticeId"), "通知不存在");
            acceptInvite(s, (String) n.get("DataId"), (String) r.user().get("UserId"));
            return null;
        });
        s.on("/Evaluation/CreateUserEvaluation", r -> {
            Map<String, Object> g = captained(db, r, r.get("GroupId")), gu = membership(db, g.get("GroupId"), r.get("UserId"), 2);
            if (!g.get("Status").equals(3))
                throw new ApiError(400, "队伍结束后才能评分");
            if (gu == null || gu.get("UserId").equals(g.get("UserId")))
                throw new ApiError(400, "该用户不是队员");
            String key = g.get("GroupId") + "/" + gu.get("UserId");
            db.evaluations.remove(find(db.evaluations, "Key", key, null));
            db.evaluations.add(map("Key", key, "GroupId", g.get("GroupId"), "UserId", gu.get("UserId"),
                    "Point", num(r.require("Point", "请打分")), "Remark", r.get("Remark"), "AddTime", StubServer.now()));
            double sum = 0, n = 0;
            for (Map<String, Object> ev : db.evaluations)
                if (ev.get("UserId").equals(gu.get("UserId"))) {
                    sum += dbl(ev.get("Point"));
                    n++;
                }
            s.users.get(gu.get("UserId")).put("MemberPoint", num(sum / n));
            s.notice((String) gu.get("UserId"), 12, (String) g.get("GroupId"), r.user());
            return null;
        });
        forum(s, db);
    }

    /** Joins the user to the team as a member on an accepted invitation (notice 6), with notice 29 to the captain. */
    public static void acceptInvite(StubServer s, String groupId, String userId) {
        Db db = db(s);
        Map<String, Object> g = find(db.groups, "GroupId", groupId, "队伍不存在"), gu = membership(db, groupId, userId, 0);
        if (gu != null && gu.get("Status").equals(2))
            return;
        db.groupUsers.remove(gu);
        db.groupUsers.add(map("GroupUserId", s.newId(), "GroupId", groupId, "UserId", userId, "Status", 2));
        bump(s.users.get(userId), "MemberCount", "Experience");
        s.notice((String) g.get("UserId"), 29, groupId, s.users.get(userId));
    }

    /** The back office ends the team's fundraising (Status 3): the captain then rates the members. */
    public static void finishTeam(StubServer s, String groupId) {
        find(db(s).groups, "GroupId", groupId, "no team").put("Status", 3);
    }

    /**
     * The back office reviews the team's orders: passed (team Status 4, pending orders approved, notice 104) or
     * failed (team Status 5, pending orders failed with the reason, notice 105), the notice to every member.
     */
    public static void reviewTeam(StubServer s, String groupId, boolean pass, String reason) {
        Db db = db(s);
        find(db.groups, "GroupId", groupId, "no team").put("Status", pass ? 4 : 5);
        for (Map<String, Object> o : db.orders)
            if (o.get("GroupId").equals(groupId) && o.get("Status").equals(1))
                DocumentApi.decide(s, (String) o.get("OrderId"), pass ? 2 : 6, pass ? null : reason, pass ? 23 : 24);
        for (Map<String, Object> gu : db.groupUsers)
            if (gu.get("GroupId").equals(groupId) && gu.get("Status").equals(2))
                s.notice((String) gu.get("UserId"), pass ? 104 : 105, groupId, null);
    }

    /** The team as the app reads it: raised sum (approved orders) and member count worked out. */
    static Map<String, Object> group(Db db, Map<String, Object> g) {
        Map<String, Object> out = new java.util.LinkedHashMap<>(g);
        int n = 0;
        for (Map<String, Object> gu : db.groupUsers)
            if (gu.get("GroupId").equals(g.get("GroupId")) && gu.get("Status").equals(2))
                n++;
        out.put("MemberCount", n);
        out.put("CompletePrice", num(raised(db, g.get("GroupId"), null)));
        return out;
    }

    /** Sum of the approved orders' Price in the team, of one user unless userId is null. */
    static double raised(Db db, Object groupId, Object userId) {
        double sum = 0;
        for (Map<String, Object> o : db.orders)
            if (o.get("GroupId").equals(groupId) && (userId == null || o.get("UserId").equals(userId))
                    && ",2,4,5,".contains("," + o.get("Status") + ","))
                sum += dbl(o.get("Price"));
        return sum;
    }

    static List<Map<String, Object>> groupsOf(Db db, Object documentId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : db.groups)
            if (g.get("DocumentId").equals(documentId))
                out.add(g);
        return out;
    }

    /** The user's row in the team with that status (0: any). */
    static Map<String, Object> membership(Db db, Object groupId, Object userId, int status) {
        for (Map<String, Object> gu : db.groupUsers)
            if (gu.get("GroupId").equals(groupId) && gu.get("UserId").equals(userId) && (status == 0 || gu.get("Status").equals(status)))
                return gu;
        return null;
    }

    private static Map<String, Object> row(StubServer s, Db db, Map<String, Object> g, Object... more) {
        Map<String, Object> row = map("Group", group(db, g), "Document", pick(doc(db, g.get("DocumentId")), "DocumentId", "Name"),
                "User", s.publicUser(s.users.get(g.get("UserId"))));
        row.putAll(map(more));
        return row;
    }

    private static Map<String, Object> captained(Db db, Request r, Object groupId) {
        Map<String, Object> g = find(db.groups, "GroupId", groupId, "队伍不存在");
        if (!g.get("UserId").equals(r.user().get("UserId")))
            throw new ApiError(403, "只有队长可以操作");
        return g;
    }

    private static void edit(Db db, Request r, Map<String, Object> g) {
        Object price = num(r.require("Price", "请输入目标金额"));
        if (dbl(price) <= 0)
            throw new ApiError(400, "请输入正确的目标金额");
        g.putAll(map("DocumentId", doc(db, r.get("DocumentId")).get("DocumentId"), "Title", r.require("Title", "请输入队伍名称"),
                "Intro", r.get("Intro"), "Price", price));
    }

    private static Object decide(StubServer s, Db db, Request r, boolean agree) {
        Map<String, Object> gu = find(db.groupUsers, "GroupUserId", r.get("GroupUserId"), "申请不存在"),
                g = captained(db, r, gu.get("GroupId"));
        if (!gu.get("Status").equals(1))
            throw new ApiError(400, "该申请已处理");
        gu.put("Status", agree ? 2 : 3);
        if (agree)
            bump(s.users.get(gu.get("UserId")), "MemberCount", "Experience");
        s.notice((String) gu.get("UserId"), agree ? 7 : 8, (String) g.get("GroupId"), r.user());
        return null;
    }

    private static void leave(StubServer s, Db db, Map<String, Object> g, Map<String, Object> gu, Map<String, Object> by,
                              String to, int notice) {
        if (!g.get("Status").equals(1))
            throw new ApiError(400, "队伍已开始募资，成员不能变动");
        db.groupUsers.remove(gu);
        s.notice(to, notice, (String) g.get("GroupId"), by);
    }

    private static void bump(Map<String, Object> u, String... keys) {
        for (String k : keys)
            u.put(k, num(dbl(u.get(k)) + 1));
    }

    private static void forum(StubServer s, Db db) {
        s.on("/Forum/ForumList", r -> {
            r.user();
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> f : db.forums) {
                List<Object> boards = new ArrayList<>();
                for (Object b : list(f.get("List")))
                    boards.add(map("ForumId", m(b).get("ForumId"), "Title", m(b).get("Title"),
                            "ReplyCount", posts(s, db, 4, m(b).get("ForumId")).size()));
                out.add(map("Title", f.get("Title"), "List", boards));
            }
            return out;
        });
        s.on("/Forum/PostList", r -> {
            r.user();
            return r.page(posts(s, db, r.getInt("postType", 0), r.get("dataId")), 10);
        });
        s.on("/Forum/PostDetail", r -> {
            r.user();
            return view(s, post(db, r.get("postId")));
        });
        s.on("/Forum/ReplyList", r -> {
            r.user();
            Object id = post(db, r.get("postId")).get("PostId");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> rp : db.replies)
                if (rp.get("PostId").equals(id)) {
                    Map<String, Object> row = view(s, rp), to = find(db.replies, "ReplyId", rp.get("ReplyTo"), null);
                    if (to != null)
                        row.put("ReplyVal", map("Floor", to.get("Floor"), "User", pick(s.users.get(to.get("UserId")), "NickName")));
                    rows.add(row);
                }
            return r.page(rows, Math.max(1, rows.size()));
        });
        s.on("/Forum/CreatePost", r -> {
            Map<String, Object> u = r.user();
            int type = r.getInt("PostType", 2);
            String place = r.get("DataId");
            chair(s, db, r, type, place);
            Map<String, Object> p = map("PostId", s.newId(), "PostType", type, "DataId", place,
                    "Title", r.require("Title", "请输入标题"), "Intro", r.get("Intro"), "PicUrl", r.get("PicUrl"),
                    "ReplyCount", 0, "UpdateTime", StubServer.now(), "Seq", Long.valueOf(s.newId()), "UserId", u.get("UserId"));
            db.posts.add(p);
            return p.get("PostId");
        });
        s.on("/Forum/UpdatePost", r -> {
            own(r, post(db, r.get("PostId"))).putAll(map("Title", r.require("Title", "请输入标题"), "Intro", r.get("Intro"),
                    "PicUrl", r.get("PicUrl")));
            return null;
        });
        s.on("/Forum/CreateReply", r -> {
            Map<String, Object> u = r.user(), p = post(db, r.get("PostId")),
                    to = r.get("ReplyId").isEmpty() ? null : find(db.replies, "ReplyId", r.get("ReplyId"), "回复不存在");
            if (p.containsKey("Lock"))
                throw new ApiError(400, "该帖已锁定，不能回复");
            String now = StubServer.now();
            Map<String, Object> rp = map("ReplyId", s.newId(), "PostId", p.get("PostId"), "Title", r.require("Title", "请输入回复内容"),
                    "Floor", (int) p.get("ReplyCount") + 1, "ReplyTo", to == null ? null : to.get("ReplyId"),
                    "UpdateTime", now, "UserId", u.get("UserId"));
            db.replies.add(rp);
            p.putAll(map("ReplyCount", rp.get("Floor"), "UpdateTime", now, "Seq", Long.valueOf(s.newId())));
            Object author = (to == null ? p : to).get("UserId");
            if (!author.equals(u.get("UserId")))
                s.notice((String) author, to == null ? 27 : 28, (String) p.get("PostId"), u);
            return rp.get("ReplyId");
        });
        s.on("/Forum/UpdateReply", r -> {
            own(r, find(db.replies, "ReplyId", r.get("ReplyId"), "回复不存在")).put("Title", r.require("Title", "请输入回复内容"));
            return null;
        });
        for (String flag : new String[]{"Lock", "Hide", "Top"})
            s.on("/Forum/" + flag + "Post", r -> {
                Object me = r.user().get("UserId");
                Map<String, Object> p = post(db, r.get("postId"));
                if (!me.equals(chair(s, db, r, p.get("PostType"), p.get("DataId"))))
                    throw new ApiError(403, "只有管理员可以操作");
                p.put(flag, true);
                return null;
            });
    }

    /**
     * The chair of the place that posts of this type belong to: the team's captain, the union's owner, none for a
     * product or forum board; refused when there is no such place.
     */
    private static Object chair(StubServer s, Db db, Request r, Object type, Object dataId) throws Exception {
        switch ((Integer) type) {
            case 1:
                entry(db, dataId);
                return null;
            case 2:
                return find(db.groups, "GroupId", dataId, "队伍不存在").get("UserId");
            case 3:
                r.params.put("SociatyId", String.valueOf(dataId));
                return s.handlers.get("sociaty:chair").handle(r);
            case 4:
                for (Map<String, Object> f : db.forums)
                    for (Object b : list(f.get("List")))
                        if (m(b).get("ForumId").equals(dataId))
                            return null;
        }
        throw new ApiError(404, "发帖位置不存在");
    }

    /** The place's visible posts, topped ones first, then by latest activity. */
    private static List<Map<String, Object>> posts(StubServer s, Db db, int type, Object dataId) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> p : db.posts)
            if (p.get("PostType").equals(type) && p.get("DataId").equals(dataId) && !p.containsKey("Hide"))
                rows.add(p);
        rows.sort((a, b) -> a.containsKey("Top") != b.containsKey("Top") ? (a.containsKey("Top") ? -1 : 1)
                : Long.compare((Long) b.get("Seq"), (Long) a.get("Seq")));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : rows)
            out.add(view(s, p));
        return out;
    }

    private static Map<String, Object> post(Db db, Object postId) {
        Map<String, Object> p = find(db.posts, "PostId", postId, "帖子不存在");
        if (p.containsKey("Hide"))
            throw new ApiError(404, "帖子已删除");
        return p;
    }

    /** A post or reply with its author, whose UpdateTime is the post's or reply's time. */
    private static Map<String, Object> view(StubServer s, Map<String, Object> p) {
        Map<String, Object> out = new java.util.LinkedHashMap<>(p), u = s.publicUser(s.users.get(p.get("UserId")));
        u.put("UpdateTime", p.get("UpdateTime"));
        out.put("User", u);
        return out;
    }

    private static Map<String, Object> own(Request r, Map<String, Object> row) {
        if (!row.get("UserId").equals(r.user().get("UserId")))
            throw new ApiError(403, "只能编辑自己发表的内容");
        return row;
    }
}
