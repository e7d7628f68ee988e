package com.ralnomex.kittypong;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f050002;
        public static final int transparent=0x7f050000;
        public static final int white=0x7f050001;
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int bookmark_down=0x7f020001;
        public static final int bookmark_down_show=0x7f020002;
        public static final int bookmark_left=0x7f020003;
        public static final int bookmark_left_show=0x7f020004;
        public static final int bookmark_right=0x7f020005;
        public static final int bookmark_right_show=0x7f020006;
        public static final int bookmark_up=0x7f020007;
        public static final int bookmark_up_show=0x7f020008;
        public static final int exit=0x7f020009;
        public static final int full_horizontal_default=0x7f02000a;
        public static final int full_vertical_default=0x7f02000b;
        public static final int game_alert=0x7f02000c;
        public static final int game_bg=0x7f02000d;
        public static final int game_button=0x7f02000e;
        public static final int game_input=0x7f02000f;
        public static final int game_input_bg=0x7f020010;
        public static final int game_input_temp=0x7f020011;
        public static final int game_lock2_all=0x7f020012;
        public static final int game_lock2_friends=0x7f020013;
        public static final int game_lock_all=0x7f020014;
        public static final int game_lock_friends=0x7f020015;
        public static final int game_photo=0x7f020016;
        public static final int game_top_bar_land=0x7f020017;
        public static final int game_top_bar_port=0x7f020018;
        public static final int game_top_button=0x7f020019;
        public static final int ic_launcher=0x7f02001a;
        public static final int icon=0x7f02001b;
        public static final int loading_1=0x7f02001c;
        public static final int loading_2=0x7f02001d;
        public static final int loading_3=0x7f02001e;
        public static final int loading_4=0x7f02001f;
        public static final int loading_rotate=0x7f020020;
        public static final int loading_rotate_30=0x7f020021;
        public static final int loading_rotate_60=0x7f020022;
        public static final int loading_short_01=0x7f020023;
        public static final int loading_short_02=0x7f020024;
        public static final int loading_txt=0x7f020025;
        public static final int menu_balloon_none=0x7f020026;
        public static final int part_horizontal_default=0x7f020027;
        public static final int part_vertical_default=0x7f020028;
        public static final int push=0x7f020029;
        public static final int selector_permission=0x7f02002a;
        public static final int toastbg=0x7f02002b;
    }
    public static final class id {
        public static final int ID_BT_NEXT_ACTION=0x7f080003;
        public static final int ID_CB_PERMISSION=0x7f08000d;
        public static final int ID_ET_CONTENT=0x7f08000b;
        public static final int ID_IV_ICON=0x7f080018;
        public static final int ID_IV_THUMBNAIL=0x7f080006;
        public static final int ID_IV_THUMB_MASK=0x7f08000c;
        public static final int ID_RL_CONTENT=0x7f08000a;
        public static final int ID_RL_TITLE=0x7f080008;
        public static final int ID_RL_WRITEARTICLE=0x7f080007;
        public static final int ID_SV_SCROLLVIEW=0x7f080009;
        public static final int ID_TV_NOTI=0x7f080019;
        public static final int ID_TV_TITLE=0x7f080004;
        public static final int ID_VIEW_CUSTOM_TOAST=0x7f080017;
        public static final int LAYOUT_THUMBNAIL_DETAIL_DIALOG=0x7f080005;
        public static final int base_post_story_activity_btn_post=0x7f080001;
        public static final int base_post_story_activity_iv_thumbnail=0x7f080002;
        public static final int base_post_story_activity_tv_title=0x7f080000;
        public static final int llToast=0x7f080012;
        public static final int llToast_icon=0x7f080013;
        public static final int llToast_image2=0x7f080016;
        public static final int llToast_textView=0x7f080015;
        public static final int notification_icon=0x7f08000f;
        public static final int notification_msg=0x7f080011;
        public static final int notification_title=0x7f080010;
        public static final int relativeLayout1=0x7f08000e;
        public static final int toast_title=0x7f080014;
    }
    public static final class layout {
        public static final int base_post_story_activity=0x7f030000;
        public static final int layout_header_subpage_with_button=0x7f030001;
        public static final int layout_thumbnail_detail=0x7f030002;
        public static final int layout_write_article=0x7f030003;
        public static final int notification=0x7f030004;
        public static final int toast=0x7f030005;
        public static final int view_custom_toast=0x7f030006;
    }
    public static final class raw {
        public static final int push_config=0x7f040000;
    }
    public static final class string {
        public static final int app_name=0x7f060009;
        public static final int cheat_msg=0x7f06000a;
        public static final int storage_error_1=0x7f06000b;
        public static final int storage_error_2=0x7f06000c;
        public static final int storage_error_3=0x7f06000d;
        public static final int storage_error_4=0x7f06000e;
        public static final int story_dont_have_permission=0x7f060007;
        public static final int story_failed_to_upload=0x7f060003;
        public static final int story_permission_friends=0x7f060006;
        public static final int story_permission_public=0x7f060005;
        public static final int story_tap_to_write_a_post=0x7f060004;
        public static final int story_thumbnail=0x7f060008;
        public static final int story_title=0x7f060000;
        public static final int story_upload=0x7f060001;
        public static final int story_uploading=0x7f060002;
    }
    public static final class style {
        public static final int edit_content=0x7f070001;
        public static final int story_dialog=0x7f070002;
        public static final int story_title=0x7f070000;
    }
}
