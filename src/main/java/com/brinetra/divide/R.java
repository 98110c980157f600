package com.brinetra.divide;

public final class R {
    public static final class array {
        public static final int lives_x=0x7f090000;
        public static final int lives_y=0x7f090001;
    }
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int keywords=0x7f010003;
        public static final int primaryTextColor=0x7f010001;
        public static final int refreshInterval=0x7f010004;
        public static final int secondaryTextColor=0x7f010002;
    }
    public static final class color {
        public static final int background=0x7f050007;
        public static final int border=0x7f050004;
        public static final int default_highlight_background=0x7f050001;
        public static final int free_zone=0x7f050005;
        public static final int hint_text=0x7f05000a;
        public static final int locked_zone=0x7f050006;
        public static final int menu_text=0x7f05000b;
        public static final int of_transparent=0x7f050002;
        public static final int score_popup_text=0x7f050009;
        public static final int score_text=0x7f050008;
        public static final int status_text=0x7f050000;
        public static final int track=0x7f050003;
    }
    public static final class dimen {
        public static final int ads_height=0x7f080000;
        public static final int bad_guy_size=0x7f080011;
        public static final int good_guy_size=0x7f080012;
        // game frame layout
        public static final int field_border_width=0x7f080003;
        public static final int field_offset_side=0x7f080002;
        public static final int field_offset_top=0x7f080001;
        // hints 
        public static final int hint_font_size=0x7f080009;
        public static final int hint_height=0x7f08000b;
        public static final int hint_offset_h=0x7f080010;
        public static final int hint_offset_v_1=0x7f08000c;
        public static final int hint_offset_v_2=0x7f08000d;
        public static final int hint_offset_v_3=0x7f08000e;
        public static final int hint_offset_v_4=0x7f08000f;
        public static final int hint_width=0x7f08000a;
        // menu 
        public static final int menu_button_height=0x7f08001a;
        public static final int menu_button_width=0x7f080019;
        public static final int menu_font_size=0x7f08001b;
        public static final int menu_offset_left_music=0x7f080022;
        public static final int menu_offset_left_sound=0x7f080024;
        public static final int menu_offset_left_vibra=0x7f080026;
        public static final int menu_offset_top_music=0x7f080021;
        public static final int menu_offset_top_resume=0x7f08001e;
        public static final int menu_offset_top_score=0x7f080020;
        public static final int menu_offset_top_sound=0x7f080023;
        public static final int menu_offset_top_start=0x7f08001f;
        public static final int menu_offset_top_vibra=0x7f080025;
        public static final int menu_togglebutton_height=0x7f08001d;
        public static final int menu_togglebutton_width=0x7f08001c;
        public static final int score_font_size=0x7f080005;
        public static final int score_offset=0x7f080004;
        public static final int score_popup_font_size=0x7f080006;
        public static final int score_popup_length=0x7f080008;
        public static final int seeweed_offset_top=0x7f080015;
        public static final int status_font_size=0x7f080007;
        public static final int step_range=0x7f080018;
        public static final int step_size=0x7f080016;
        public static final int step_width=0x7f080017;
        public static final int chest_offset_left=0x7f080013;
        public static final int chest_offset_top=0x7f080014;

    }
    public static final class drawable {
        // aquabuddie
        public static final int aquabuddie_da=0x7f020000;
        public static final int aquabuddie_db=0x7f020001;
        public static final int aquabuddie_dc=0x7f020002;
        public static final int aquabuddie_dd=0x7f020003;
        public static final int aquabuddie_la=0x7f020004;
        public static final int aquabuddie_lb=0x7f020005;
        public static final int aquabuddie_lc=0x7f020006;
        public static final int aquabuddie_ld=0x7f020007;
        public static final int aquabuddie_n=0x7f020008;
        public static final int aquabuddie_ra=0x7f020009;
        public static final int aquabuddie_rb=0x7f02000a;
        public static final int aquabuddie_rc=0x7f02000b;
        public static final int aquabuddie_rd=0x7f02000c;
        public static final int aquabuddie_ua=0x7f02000d;
        public static final int aquabuddie_ub=0x7f02000e;
        public static final int aquabuddie_uc=0x7f02000f;
        public static final int aquabuddie_ud=0x7f020010;
        public static final int background=0x7f020011;
        public static final int bubble=0x7f020012;
        public static final int button=0x7f020013;
        public static final int button_pressed=0x7f020014;
        public static final int chest=0x7f020015;
        public static final int gemstone=0x7f020016;
        // hints
        public static final int hint_1=0x7f020017;
        public static final int hint_2=0x7f020018;
        public static final int hint_3=0x7f020019;
        public static final int hint_4=0x7f02001a;
        public static final int icon=0x7f02001b;
        // jellyblob
        public static final int jellyblob_da=0x7f02001c;
        public static final int jellyblob_db=0x7f02001d;
        public static final int jellyblob_dc=0x7f02001e;
        public static final int jellyblob_dd=0x7f02001f;
        public static final int jellyblob_de=0x7f020020;
        public static final int jellyblob_la=0x7f020021;
        public static final int jellyblob_lb=0x7f020022;
        public static final int jellyblob_lc=0x7f020023;
        public static final int jellyblob_ld=0x7f020024;
        public static final int jellyblob_le=0x7f020025;
        public static final int jellyblob_n=0x7f020026;
        public static final int jellyblob_ra=0x7f020027;
        public static final int jellyblob_rb=0x7f020028;
        public static final int jellyblob_rc=0x7f020029;
        public static final int jellyblob_rd=0x7f02002a;
        public static final int jellyblob_re=0x7f02002b;
        public static final int jellyblob_ua=0x7f02002c;
        public static final int jellyblob_ub=0x7f02002d;
        public static final int jellyblob_uc=0x7f02002e;
        public static final int jellyblob_ud=0x7f02002f;
        public static final int jellyblob_ue=0x7f020030;
        public static final int menu=0x7f020031;
        // octopus
        public static final int octopus_da=0x7f020032;
        public static final int octopus_db=0x7f020033;
        public static final int octopus_dc=0x7f020034;
        public static final int octopus_dd=0x7f020035;
        public static final int octopus_de=0x7f020036;
        public static final int octopus_df=0x7f020037;
        public static final int octopus_la=0x7f020038;
        public static final int octopus_lb=0x7f020039;
        public static final int octopus_lc=0x7f02003a;
        public static final int octopus_ld=0x7f02003b;
        public static final int octopus_le=0x7f02003c;
        public static final int octopus_lf=0x7f02003d;
        public static final int octopus_na=0x7f02003e;
        public static final int octopus_nb=0x7f02003f;
        public static final int octopus_nc=0x7f020040;
        public static final int octopus_nd=0x7f020041;
        public static final int octopus_ne=0x7f020042;
        public static final int octopus_nf=0x7f020043;
        public static final int octopus_ra=0x7f020044;
        public static final int octopus_rb=0x7f020045;
        public static final int octopus_rc=0x7f020046;
        public static final int octopus_rd=0x7f020047;
        public static final int octopus_re=0x7f020048;
        public static final int octopus_rf=0x7f020049;
        public static final int octopus_ua=0x7f02004a;
        public static final int octopus_ub=0x7f02004b;
        public static final int octopus_uc=0x7f02004c;
        public static final int octopus_ud=0x7f02004d;
        public static final int octopus_ue=0x7f02004e;
        public static final int octopus_uf=0x7f02004f;
        public static final int octopus_xa=0x7f020050;
        public static final int octopus_xb=0x7f020051;
        public static final int octopus_xc=0x7f020052;
        public static final int octopus_xd=0x7f020053;
        public static final int octopus_xe=0x7f020054;
        public static final int octopus_xf=0x7f020055;
        // openfeint
        public static final int of_achievement_icon_frame=0x7f020056;
        public static final int of_achievement_icon_locked=0x7f020057;
        public static final int of_achievement_icon_unlocked=0x7f020058;
        public static final int of_achievement_notification_bkg=0x7f020059;
        public static final int of_feint_points_white=0x7f02005a;
        public static final int of_icon_dashboard_exit=0x7f02005b;
        public static final int of_icon_dashboard_home=0x7f02005c;
        public static final int of_icon_dashboard_settings=0x7f02005d;
        public static final int of_icon_highscore_notification=0x7f02005e;
        public static final int of_logo=0x7f02005f;
        public static final int of_logo_full=0x7f020060;
        public static final int of_native_loader=0x7f020061;
        public static final int of_native_loader_progress=0x7f020062;
        public static final int of_native_loader_progress_01=0x7f020063;
        public static final int of_native_loader_progress_02=0x7f020064;
        public static final int of_native_loader_progress_03=0x7f020065;
        public static final int of_native_loader_progress_04=0x7f020066;
        public static final int of_native_loader_progress_05=0x7f020067;
        public static final int of_native_loader_progress_06=0x7f020068;
        public static final int of_native_loader_progress_07=0x7f020069;
        public static final int of_native_loader_progress_08=0x7f02006a;
        public static final int of_native_loader_progress_09=0x7f02006b;
        public static final int of_native_loader_progress_10=0x7f02006c;
        public static final int of_native_loader_progress_11=0x7f02006d;
        public static final int of_native_loader_progress_12=0x7f02006e;
        public static final int of_notification_bkg=0x7f02006f;
        // menu options
        public static final int option_music_off=0x7f020070;
        public static final int option_music_on=0x7f020071;
        public static final int option_sound_off=0x7f020072;
        public static final int option_sound_on=0x7f020073;
        public static final int option_vibra_off=0x7f020074;
        public static final int option_vibra_on=0x7f020075;
        public static final int pearl=0x7f020076;
        public static final int pearl_1=0x7f020077;
        // sparkles
        public static final int sparkle=0x7f020078;
        public static final int sparkle_s=0x7f020079;
        public static final int splash=0x7f02007a;
        // starfish
        public static final int starfish_da=0x7f02007b;
        public static final int starfish_db=0x7f02007c;
        public static final int starfish_dc=0x7f02007d;
        public static final int starfish_dd=0x7f02007e;
        public static final int starfish_la=0x7f02007f;
        public static final int starfish_lb=0x7f020080;
        public static final int starfish_lc=0x7f020081;
        public static final int starfish_ld=0x7f020082;
        public static final int starfish_n=0x7f020083;
        public static final int starfish_ra=0x7f020084;
        public static final int starfish_rb=0x7f020085;
        public static final int starfish_rc=0x7f020086;
        public static final int starfish_rd=0x7f020087;
        public static final int starfish_ua=0x7f020088;
        public static final int starfish_ub=0x7f020089;
        public static final int starfish_uc=0x7f02008a;
        public static final int starfish_ud=0x7f02008b;
        public static final int weeds=0x7f02008c;
    }
    public static final class id {
        public static final int btnResume=0x7f0b0004;
        public static final int btnScores=0x7f0b0006;
        public static final int btnStart=0x7f0b0005;
        public static final int chkMusic=0x7f0b0007;
        public static final int chkSound=0x7f0b0009;
        public static final int chkVibra=0x7f0b0008;
        public static final int exit_feint=0x7f0b000e;
        public static final int game=0x7f0b0001;
        public static final int home=0x7f0b000c;
        public static final int imgBackground=0x7f0b0003;
        public static final int lytGame=0x7f0b0000;
        public static final int lytMenu=0x7f0b0002;
        public static final int progress=0x7f0b000a;
        public static final int settings=0x7f0b000d;
        public static final int webview=0x7f0b000b;
    }
    public static final class layout {
        public static final int gamelayout=0x7f030000;
        public static final int menulayout=0x7f030001;
        public static final int of_native_loader=0x7f030002;
        public static final int of_webnav=0x7f030003;
    }
    public static final class menu {
        public static final int of_dashboard=0x7f0a0000;
    }
    public static final class raw {
        public static final int artefact_collected=0x7f040000;
        public static final int artefact_expired=0x7f040001;
        public static final int badguy_1=0x7f040002;
        public static final int badguy_2=0x7f040003;
        public static final int badguy_3=0x7f040004;
        public static final int badguy_4=0x7f040005;
        public static final int badguy_5=0x7f040006;
        public static final int badguy_6=0x7f040007;
        public static final int bubble_appears=0x7f040008;
        public static final int button_click=0x7f040009;
        public static final int diamond_appears=0x7f04000a;
        public static final int game_over=0x7f04000b;
        public static final int hero_dies=0x7f04000c;
        public static final int level_complete=0x7f04000d;
        public static final int octopus_1=0x7f04000e;
        public static final int octopus_10=0x7f04000f;
        public static final int octopus_11=0x7f040010;
        public static final int octopus_2=0x7f040011;
        public static final int octopus_3=0x7f040012;
        public static final int octopus_4=0x7f040013;
        public static final int octopus_5=0x7f040014;
        public static final int octopus_6=0x7f040015;
        public static final int octopus_7=0x7f040016;
        public static final int octopus_8=0x7f040017;
        public static final int octopus_9=0x7f040018;
        public static final int pearl_appears=0x7f040019;
        public static final int theme=0x7f04001a;
        public static final int zone_captured=0x7f04001b;
    }
    public static final class string {
        public static final int app_name=0x7f060007;
        public static final int aquabuddie_centre_h=0x7f06002f;
        public static final int aquabuddie_centre_v=0x7f060030;
        public static final int bad_guy_animation=0x7f060029;
        public static final int bad_guy_max_snaps=0x7f06002b;
        public static final int bad_guy_period=0x7f060028;
        public static final int bad_guy_randomizer=0x7f06002a;
        public static final int bad_guy_speed_up=0x7f060027;
        public static final int crashReport_ErrorMailSubject=0x7f06001a;
        public static final int crashReport_FileLimit=0x7f06001d;
        public static final int crashReport_MailAddress=0x7f06001c;
        public static final int crashReport_MailBody=0x7f06001b;
        public static final int field_ratio=0x7f06001e;
        public static final int flurry_api_key=0x7f06004a;
        public static final int good_guy_animation=0x7f060034;
        public static final int good_guy_centre_h=0x7f060036;
        public static final int good_guy_centre_v=0x7f060037;
        public static final int good_guy_died_animation=0x7f060035;
        public static final int good_guy_period=0x7f060033;
        public static final int good_guy_speed=0x7f06003a;
        public static final int good_guy_start_x=0x7f060038;
        public static final int good_guy_start_y=0x7f060039;
        public static final int hint_died=0x7f060023;
        public static final int hint_hi=0x7f06001f;
        public static final int hint_killed=0x7f060022;
        public static final int hint_move=0x7f060020;
        public static final int hint_score_artifact=0x7f060025;
        public static final int hint_stop=0x7f060021;
        public static final int hint_ticklish=0x7f060026;
        public static final int hint_zone=0x7f060024;
        public static final int inmob_site_id=0x7f060049;
        public static final int jellyblob_centre_h=0x7f06002d;
        public static final int jellyblob_centre_v=0x7f06002e;
        public static final int lost_animation=0x7f06003b;
        public static final int max_bad_guy_sounds=0x7f06002c;
        public static final int menu_exit=0x7f06000b;
        public static final int menu_help=0x7f06000c;
        public static final int menu_profile=0x7f06000e;
        public static final int menu_resume_game=0x7f060009;
        public static final int menu_scores=0x7f06000d;
        public static final int menu_start_game=0x7f06000a;
        public static final int of_banned_dialog=0x7f060001;
        public static final int of_exit_feint=0x7f060003;
        public static final int of_home=0x7f060000;
        public static final int of_offline_notification=0x7f060004;
        public static final int of_offline_notification_line2=0x7f060005;
        public static final int of_score_submitted_notification=0x7f060006;
        public static final int of_settings=0x7f060002;
        public static final int openfeint_id=0x7f060047;
        public static final int openfeint_key=0x7f060045;
        public static final int openfeint_leaderboard_id=0x7f060048;
        public static final int openfeint_secret=0x7f060046;
        public static final int score_artefact_hide_ms=0x7f060040;
        public static final int score_artefact_min_level=0x7f06003e;
        public static final int score_artefact_points=0x7f060041;
        public static final int score_artefact_show_ms=0x7f06003f;
        public static final int score_popup_duration=0x7f06003d;
        public static final int sparkle_rotation_period=0x7f060042;
        public static final int sparkle_scale_on=0x7f060044;
        public static final int sparkle_scale_period=0x7f060043;
        public static final int starfish_centre_h=0x7f060031;
        public static final int starfish_centre_v=0x7f060032;
        public static final int status_lost=0x7f060011;
        public static final int status_lost_suffix=0x7f060012;
        public static final int status_paused=0x7f06000f;
        public static final int status_ready=0x7f060010;
        public static final int status_won_0=0x7f060013;
        public static final int status_won_1=0x7f060014;
        public static final int status_won_2=0x7f060015;
        public static final int status_won_3=0x7f060016;
        public static final int status_won_4=0x7f060017;
        public static final int status_won_5=0x7f060018;
        public static final int status_won_suffix=0x7f060019;
        public static final int tap_tolerance=0x7f060008;
        public static final int won_animation=0x7f06003c;
    }
    public static final class style {
        public static final int Help_Caption=0x7f070004;
        public static final int Help_Text=0x7f070005;
        public static final int Menu_Button=0x7f070006;
        public static final int Menu_Checkbox=0x7f070007;
        public static final int OFLoading=0x7f070000;
        public static final int Theme_Game=0x7f070002;
        public static final int Theme_NoBackground=0x7f070003;
        public static final int Theme_SplashScreen=0x7f070001;
    }
    public static final class styleable {
        public static final int[] com_admob_android_ads_AdView={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        public static final int com_admob_android_ads_AdView_backgroundColor=0;
        public static final int com_admob_android_ads_AdView_keywords=3;
        public static final int com_admob_android_ads_AdView_primaryTextColor=1;
        public static final int com_admob_android_ads_AdView_refreshInterval=4;
        public static final int com_admob_android_ads_AdView_secondaryTextColor=2;
    }
}
