package com.quanotra.mobilecore;

public final class R {
    public static final class anim {
        public static final int popup_enter=0x7f040000;
        public static final int popup_exit=0x7f040001;
        public static final int slide_in_from_bottom=0x7f040003;
        public static final int slide_in_from_top=0x7f040004;
        public static final int slide_out_to_bottom=0x7f040007;
        public static final int slide_out_to_top=0x7f040008;
    }
    public static final class attr {
        public static final int barColor=0x7f010001;
        public static final int fadeDelay=0x7f010003;
        public static final int fadeDuration=0x7f010004;
        public static final int highlightColor=0x7f010002;
        public static final int pageWidth=0x7f010000;
        public static final int ptrAdapterViewBackground=0x7f010016;
        public static final int ptrAnimationStyle=0x7f010012;
        public static final int ptrDrawable=0x7f01000c;
        public static final int ptrDrawableBottom=0x7f010018;
        public static final int ptrDrawableEnd=0x7f01000e;
        public static final int ptrDrawableStart=0x7f01000d;
        public static final int ptrDrawableTop=0x7f010017;
        public static final int ptrHeaderBackground=0x7f010007;
        public static final int ptrHeaderSubTextColor=0x7f010009;
        public static final int ptrHeaderTextAppearance=0x7f010010;
        public static final int ptrHeaderTextColor=0x7f010008;
        public static final int ptrListViewExtrasEnabled=0x7f010014;
        public static final int ptrMode=0x7f01000a;
        public static final int ptrOverScroll=0x7f01000f;
        public static final int ptrRefreshableViewBackground=0x7f010006;
        public static final int ptrRotateDrawableWhilePulling=0x7f010015;
        public static final int ptrScrollingWhileRefreshingEnabled=0x7f010013;
        public static final int ptrShowIndicator=0x7f01000b;
        public static final int ptrSubHeaderTextAppearance=0x7f010011;
        public static final int roundRectRadius=0x7f010005;
    }
    public static final class color {
        public static final int black=0x7f060003;
        public static final int blue=0x7f060004;
        public static final int dark=0x7f060005;
        public static final int finder_mask=0x7f060009;
        public static final int index_introduce_bg=0x7f060008;
        public static final int myselect=0x7f060006;
        public static final int red=0x7f060002;
        public static final int silver=0x7f060001;
        public static final int top_rbtn_unchecked=0x7f06000a;
        public static final int transparent=0x7f060007;
        public static final int white=0x7f060000;
    }
    public static final class dimen {
        public static final int header_footer_left_right_padding=0x7f070013;
        public static final int header_footer_top_bottom_padding=0x7f070014;
        public static final int indicator_corner_radius=0x7f070011;
        public static final int indicator_internal_padding=0x7f070012;
        public static final int indicator_right_padding=0x7f070010;
        public static final int text_size_10=0x7f070002;
        public static final int text_size_12=0x7f070003;
        public static final int text_size_14=0x7f070004;
        public static final int text_size_16=0x7f070005;
        public static final int text_size_18=0x7f070006;
        public static final int text_size_20=0x7f070007;
        public static final int text_size_22=0x7f070008;
        public static final int text_size_24=0x7f070009;
        public static final int text_size_26=0x7f07000a;
        public static final int text_size_28=0x7f07000b;
        public static final int text_size_6=0x7f070000;
        public static final int text_size_8=0x7f070001;
        public static final int weibo_auth_dialog_bottom_margin=0x7f07000f;
        public static final int weibo_auth_dialog_left_margin=0x7f07000c;
        public static final int weibo_auth_dialog_right_margin=0x7f07000e;
        public static final int weibo_auth_dialog_top_margin=0x7f07000d;
    }
    public static final class drawable {
        public static final int arrow_down=0x7f020003;
        public static final int arrow_up=0x7f020006;
        public static final int baidian=0x7f02000a;
        public static final int btn_style_alert_dialog_background=0x7f020029;
        public static final int btn_style_alert_dialog_button_normal=0x7f02002a;
        public static final int close_normal=0x7f02002c;
        public static final int close_press=0x7f02002d;
        public static final int close_selector=0x7f02002e;
        public static final int da_marker_red=0x7f020030;
        public static final int default_map=0x7f020031;
        public static final int default_ptr_flip=0x7f020032;
        public static final int default_ptr_rotate=0x7f020033;
        public static final int dialog_bg=0x7f020034;
        public static final int dian1=0x7f020036;
        public static final int dian2=0x7f020037;
        public static final int github=0x7f02004c;
        public static final int hongxin=0x7f020058;
        public static final int hongxin_hover=0x7f020059;
        public static final int indicator_arrow=0x7f020079;
        public static final int indicator_bg_bottom=0x7f02007a;
        public static final int indicator_bg_top=0x7f02007b;
        public static final int landian=0x7f020080;
        public static final int listview_corner=0x7f020090;
        public static final int map_item=0x7f02009f;
        public static final int retunback=0x7f020157;
        public static final int shang=0x7f020174;
        public static final int shape_bottom_corner_no_top_line=0x7f020175;
        public static final int shape_no_corner_without_bottom=0x7f020176;
        public static final int shape_top_corner_no_bottom_line=0x7f020177;
        public static final int share_view_back=0x7f020179;
        public static final int share_view_bg=0x7f02017a;
        public static final int share_view_cancel=0x7f02017b;
        public static final int share_view_image=0x7f02017c;
        public static final int share_view_pin=0x7f02017d;
        public static final int share_view_submit=0x7f02017e;
        public static final int taoxin=0x7f0201ee;
        public static final int taoxin_hover=0x7f0201ef;
        public static final int topnav=0x7f02020c;
        public static final int zx_code_kuang=0x7f0202a3;
        public static final int zx_code_line=0x7f0202a4;
    }
    public static final class id {
        public static final int ProgressBar01=0x7f0801c7;
        public static final int TextView01=0x7f0801c8;
        public static final int adv_pager=0x7f08020f;
        public static final int authoryView=0x7f080212;
        public static final int back_btn=0x7f080211;
        public static final int both=0x7f080035;
        public static final int btn_cancel=0x7f0800cd;
        public static final int btn_submit=0x7f08005c;
        public static final int disabled=0x7f080036;
        public static final int et_comment=0x7f080065;
        public static final int finder_view=0x7f080129;
        public static final int fl_inner=0x7f0801ce;
        public static final int flip=0x7f08003c;
        public static final int gridview=0x7f080000;
        public static final int head_arrowImageView=0x7f08020a;
        public static final int head_contentLayout=0x7f080209;
        public static final int head_lastUpdatedTextView=0x7f08020d;
        public static final int head_progressBar=0x7f08020b;
        public static final int head_tipsTextView=0x7f08020c;
        public static final int load_more=0x7f080208;
        public static final int manualOnly=0x7f080037;
        public static final int marking_redheart_1=0x7f0801c2;
        public static final int marking_redheart_2=0x7f0801c3;
        public static final int marking_redheart_3=0x7f0801c4;
        public static final int marking_redheart_4=0x7f0801c5;
        public static final int marking_redheart_5=0x7f0801c6;
        public static final int myMapView=0x7f0801c1;
        public static final int pop_layout=0x7f080213;
        public static final int pullDownFromTop=0x7f080038;
        public static final int pullFromEnd=0x7f080039;
        public static final int pullFromStart=0x7f08003a;
        public static final int pullUpFromBottom=0x7f08003b;
        public static final int pull_to_refresh_image=0x7f0801cf;
        public static final int pull_to_refresh_progress=0x7f0801d0;
        public static final int pull_to_refresh_sub_text=0x7f0801d2;
        public static final int pull_to_refresh_text=0x7f0801d1;
        public static final int rotate=0x7f08003d;
        public static final int scrollview=0x7f080002;
        public static final int share_cancel=0x7f080217;
        public static final int share_image_view=0x7f080219;
        public static final int share_img=0x7f080218;
        public static final int share_to_qq_weibo=0x7f080215;
        public static final int share_to_sina_weibo=0x7f080214;
        public static final int share_to_weixin_friend=0x7f080216;
        public static final int surface_view=0x7f080128;
        public static final int top=0x7f080154;
        public static final int tv_title=0x7f080142;
        public static final int viewGroup=0x7f080210;
        public static final int view_index_layout=0x7f08020e;
        public static final int webview=0x7f080001;
    }
    public static final class layout {
        public static final int activty_zbar_viewer=0x7f03003b;
        public static final int map=0x7f030085;
        public static final int marking_redheart=0x7f030086;
        public static final int notification=0x7f030087;
        public static final int pull_to_refresh_header_horizontal=0x7f030089;
        public static final int pull_to_refresh_header_vertical=0x7f03008a;
        public static final int refresh_readmore_footer=0x7f0300c9;
        public static final int refresh_readmore_head=0x7f0300ca;
        public static final int viewpager=0x7f0300cd;
        public static final int weibo_authoy=0x7f0300ce;
        public static final int weibo_share_select=0x7f0300cf;
        public static final int weibo_share_view=0x7f0300d0;
    }
    public static final class raw {
        public static final int beep=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f090000;
        public static final int pull_to_refresh_from_bottom_pull_label=0x7f090010;
        public static final int pull_to_refresh_from_bottom_refreshing_label=0x7f090012;
        public static final int pull_to_refresh_from_bottom_release_label=0x7f090011;
        public static final int pull_to_refresh_pull_label=0x7f09000d;
        public static final int pull_to_refresh_refreshing_label=0x7f09000f;
        public static final int pull_to_refresh_release_label=0x7f09000e;
        public static final int vi_list_view_last_update=0x7f09000c;
        public static final int vi_list_view_loadmore=0x7f09000a;
        public static final int vi_list_view_pull_down=0x7f09000b;
        public static final int web_load_msg=0x7f090001;
        public static final int weibo_auth_cancel=0x7f090003;
        public static final int weibo_auth_cancel_share=0x7f090009;
        public static final int weibo_auth_share2qq=0x7f090007;
        public static final int weibo_auth_share2sina=0x7f090006;
        public static final int weibo_auth_share2weixin=0x7f090008;
        public static final int weibo_auth_share_title=0x7f090005;
        public static final int weibo_auth_submit=0x7f090004;
        public static final int weibo_auth_title=0x7f090002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0001;
        public static final int ContentOverlay=0x7f0a0003;
        public static final int PopupAnimation=0x7f0a0002;
    }
    public static final class styleable {
        public static final int[] PullToRefresh={0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018};
        public static final int PullToRefresh_ptrAdapterViewBackground=16;
        public static final int PullToRefresh_ptrAnimationStyle=12;
        public static final int PullToRefresh_ptrDrawable=6;
        public static final int PullToRefresh_ptrDrawableBottom=18;
        public static final int PullToRefresh_ptrDrawableEnd=8;
        public static final int PullToRefresh_ptrDrawableStart=7;
        public static final int PullToRefresh_ptrDrawableTop=17;
        public static final int PullToRefresh_ptrHeaderBackground=1;
        public static final int PullToRefresh_ptrHeaderSubTextColor=3;
        public static final int PullToRefresh_ptrHeaderTextAppearance=10;
        public static final int PullToRefresh_ptrHeaderTextColor=2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled=14;
        public static final int PullToRefresh_ptrMode=4;
        public static final int PullToRefresh_ptrOverScroll=9;
        public static final int PullToRefresh_ptrRefreshableViewBackground=0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling=15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled=13;
        public static final int PullToRefresh_ptrShowIndicator=5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance=11;
        public static final int[] com_myAppCfg_widget_Pager={0x7f010000};
        public static final int com_myAppCfg_widget_Pager_pageWidth=0;
        public static final int[] com_myAppCfg_widget_PagerBar={0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005};
        public static final int com_myAppCfg_widget_PagerBar_barColor=0;
        public static final int com_myAppCfg_widget_PagerBar_fadeDelay=2;
        public static final int com_myAppCfg_widget_PagerBar_fadeDuration=3;
        public static final int com_myAppCfg_widget_PagerBar_highlightColor=1;
        public static final int com_myAppCfg_widget_PagerBar_roundRectRadius=4;
    }
}
