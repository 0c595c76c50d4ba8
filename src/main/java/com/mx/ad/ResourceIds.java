package com.mx.ad;

/**
 * Holds integer resource IDs as static constants for lookups such as findViewById and
 * openRawResource in this package. Each value has to equal the ID that the build assigns to the
 * packaged resource of that name. A mismatch makes a lookup find another resource, return null, or
 * throw Resources.NotFoundException. Fields with an initializer are compile-time constants that
 * javac copies into the classes that read them. The two fields assigned in static blocks are read
 * from this class at run time instead.
 */
public final class ResourceIds {

    /**
     * View IDs, passed to findViewById; AdRelativeLayout looks up ad_clicked_shadow from this
     * group.
     */
    public static final class Id {

        /**
         * These literals are fixed ints, so when the app's resources change and the build hands
         * out different IDs, these values must be updated to match.
         */
        public static final int action0 = 0x7f080006;
        public static final int action_bar = 0x7f080008;
        public static final int action_bar_activity_content = 0x7f080009;
        public static final int action_bar_container = 0x7f08000a;
        public static final int action_bar_root = 0x7f08000b;
        public static final int action_bar_spinner = 0x7f08000c;
        public static final int action_bar_subtitle = 0x7f08000d;
        public static final int action_bar_title = 0x7f08000e;
        public static final int action_container = 0x7f08000f;
        public static final int action_context_bar = 0x7f080010;
        public static final int action_divider = 0x7f080011;
        public static final int action_image = 0x7f080012;
        public static final int action_menu_divider = 0x7f080013;
        public static final int action_menu_presenter = 0x7f080014;
        public static final int action_mode_bar = 0x7f080015;
        public static final int action_mode_bar_stub = 0x7f080016;
        public static final int action_mode_close_button = 0x7f080017;
        public static final int action_text = 0x7f080018;
        public static final int actions = 0x7f08001a;
        public static final int activity_chooser_view_content = 0x7f08001b;
        public static final int ad_container = 0x7f08001d;
        public static final int ad_divider = 0x7f08001e;
        public static final int add = 0x7f08001f;
        public static final int adjust_height = 0x7f080020;
        public static final int adjust_width = 0x7f080021;
        public static final int alertTitle = 0x7f080022;
        public static final int always = 0x7f080024;
        public static final int async = 0x7f080026;
        public static final int auto = 0x7f080027;
        public static final int beginning = 0x7f08002a;
        public static final int blocking = 0x7f08002b;
        public static final int bottom = 0x7f08002c;
        public static final int button = 0x7f08002e;
        public static final int buttonPanel = 0x7f08002f;
        public static final int cancel_action = 0x7f080030;
        public static final int center = 0x7f080032;
        public static final int checkbox = 0x7f080036;
        public static final int chronometer = 0x7f080037;
        public static final int collapseActionView = 0x7f08003a;
        public static final int contentPanel = 0x7f080047;
        public static final int custom = 0x7f080049;
        public static final int customPanel = 0x7f08004a;
        public static final int dark = 0x7f08004b;
        public static final int decor_content_parent = 0x7f08004c;
        public static final int default_activity_button = 0x7f08004d;
        public static final int disableHome = 0x7f080055;
        public static final int edit_query = 0x7f080057;
        public static final int end = 0x7f080058;
        public static final int end_padder = 0x7f080059;
        public static final int expand_activities_button = 0x7f08006f;
        public static final int expanded_menu = 0x7f080070;
        public static final int fit = 0x7f080074;
        public static final int fixed_height = 0x7f080076;
        public static final int fixed_width = 0x7f080077;
        public static final int forever = 0x7f080078;
        public static final int home = 0x7f08007a;
        public static final int homeAsUp = 0x7f08007b;
        public static final int icon = 0x7f08007c;
        public static final int icon_group = 0x7f08007d;
        public static final int icon_only = 0x7f08007e;
        public static final int ifRoom = 0x7f08007f;
        public static final int ignore_region = 0x7f080080;
        public static final int image = 0x7f080081;
        public static final int info = 0x7f080082;
        public static final int italic = 0x7f080085;
        public static final int item_touch_helper_previous_elevation = 0x7f080087;
        public static final int light = 0x7f08008c;
        public static final int line1 = 0x7f08008f;
        public static final int line3 = 0x7f080090;
        public static final int listMode = 0x7f080091;
        public static final int list_item = 0x7f080092;
        public static final int loading_progress_view = 0x7f080094;
        public static final int media_actions = 0x7f080096;
        public static final int message = 0x7f080097;
        public static final int middle = 0x7f080099;
        public static final int mmadsdk_inline_video_mute_unmute_button = 0x7f08009b;
        public static final int mmadsdk_inline_video_play_pause_button = 0x7f08009c;
        public static final int mmadsdk_light_box_video_view = 0x7f08009d;
        public static final int mmadsdk_vast_video_control_buttons = 0x7f08009e;
        public static final int multiply = 0x7f08009f;
        public static final int native_ad_action_button = 0x7f0800a0;
        public static final int native_ad_bottom = 0x7f0800a1;
        public static final int native_ad_choice_container = 0x7f0800a2;
        public static final int native_ad_close_button = 0x7f0800a3;
        public static final int native_ad_icon = 0x7f0800a4;
        public static final int native_ad_image = 0x7f0800a5;
        public static final int native_ad_image_container = 0x7f0800a6;
        public static final int native_ad_sub_title = 0x7f0800a7;
        public static final int native_ad_title = 0x7f0800a8;
        public static final int never = 0x7f0800aa;
        public static final int none = 0x7f0800ac;
        public static final int normal = 0x7f0800ad;
        public static final int notification_background = 0x7f0800ae;
        public static final int notification_main_column = 0x7f0800af;
        public static final int notification_main_column_container = 0x7f0800b0;
        public static final int parentPanel = 0x7f0800b7;
        public static final int progress_circular = 0x7f0800bd;
        public static final int progress_horizontal = 0x7f0800be;
        public static final int radio = 0x7f0800bf;
        public static final int right_icon = 0x7f0800c3;
        public static final int right_side = 0x7f0800c5;
        public static final int root_view = 0x7f0800c7;
        public static final int screen = 0x7f0800cb;
        public static final int scrollIndicatorDown = 0x7f0800cd;
        public static final int scrollIndicatorUp = 0x7f0800ce;
        public static final int scrollView = 0x7f0800cf;
        public static final int search_badge = 0x7f0800d1;
        public static final int search_bar = 0x7f0800d2;
        public static final int search_button = 0x7f0800d3;
        public static final int search_close_btn = 0x7f0800d4;
        public static final int search_edit_frame = 0x7f0800d5;
        public static final int search_go_btn = 0x7f0800d6;
        public static final int search_mag_icon = 0x7f0800d7;
        public static final int search_plate = 0x7f0800d8;
        public static final int search_src_text = 0x7f0800d9;
        public static final int search_voice_btn = 0x7f0800da;
        public static final int select_dialog_listview = 0x7f0800db;
        public static final int shortcut = 0x7f0800de;
        public static final int showCustom = 0x7f0800df;
        public static final int showHome = 0x7f0800e0;
        public static final int showTitle = 0x7f0800e1;
        public static final int spacer = 0x7f0800e7;
        public static final int split_action_bar = 0x7f0800e8;
        public static final int src_atop = 0x7f0800eb;
        public static final int src_in = 0x7f0800ec;
        public static final int src_over = 0x7f0800ed;
        public static final int standard = 0x7f0800ee;
        public static final int status_bar_latest_event_content = 0x7f0800f0;
        public static final int submenuarrow = 0x7f0800f1;
        public static final int submit_area = 0x7f0800f2;
        public static final int tabMode = 0x7f0800f5;
        public static final int text = 0x7f0800f6;
        public static final int text2 = 0x7f0800f7;
        public static final int textSpacerNoButtons = 0x7f0800f8;
        public static final int textSpacerNoTitle = 0x7f0800f9;
        public static final int time = 0x7f080101;
        public static final int title = 0x7f080102;
        public static final int titleDividerNoCustom = 0x7f080103;
        public static final int title_template = 0x7f080104;
        public static final int toolbar = 0x7f080105;
        public static final int top = 0x7f080106;
        public static final int topPanel = 0x7f080107;
        public static final int uniform = 0x7f08010e;
        public static final int up = 0x7f080110;
        public static final int useLogo = 0x7f080111;
        public static final int wide = 0x7f080115;
        public static final int withText = 0x7f080116;
        public static final int wrap_content = 0x7f080118;
        /**
         * Declared without an initializer and set in the static block, so it is not a constant
         * expression: readers get its value when ResourceIds.Id is initialized, and it cannot be
         * used as a switch case label.
         */
        public static final int ad_clicked_shadow;

        static {
            // Assigned once here, as a blank final requires; AdRelativeLayout passes it to
            // findViewById in both onMeasure and onLayout.
            ad_clicked_shadow = 0x7f08001c;
        }
    }

    /**
     * Raw resource IDs, usable with Resources.openRawResource.
     */
    public static final class Raw {

        public static final int gtm_analytics = 0x7f0d0000;
        /**
         * Same blank-final pattern as ad_clicked_shadow; AdInitializer opens this resource and
         * decodes its bytes as UTF-8 to build the ad manager's default configuration.
         */
        public static final int localadconfig;

        static {
            // If no resource with this ID is packaged, openRawResource throws, and AdInitializer
            // catches it and goes on with a null default configuration.
            localadconfig = 0x7f0d0001;
        }
    }
}
