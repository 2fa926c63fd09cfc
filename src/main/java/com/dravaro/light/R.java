package com.dravaro.light;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int text1 = 2130904091;
        public static int text2 = 2130904092;
        public static int value1 = 2130904238;
        public static int value2 = 2130904239;

        private attr() {
        }
    }

    public static final class color {
        public static int black = 2131034145;
        public static int blue = 2131034146;
        public static int color_f = 2131034159;
        public static int gray = 2131034206;
        public static int gray2 = 2131034207;
        public static int green = 2131034208;
        public static int light_black = 2131034217;
        public static int line = 2131034218;
        public static int main_background = 2131034554;
        public static int mask = 2131034555;
        public static int primary_yellow = 2131034752;
        public static int progress_disabled = 2131034753;
        public static int purple_200 = 2131034754;
        public static int purple_500 = 2131034755;
        public static int purple_700 = 2131034756;
        public static int red = 2131034757;
        public static int tab_disabled = 2131034770;
        public static int tab_text_disabled = 2131034771;
        public static int teal_200 = 2131034772;
        public static int teal_700 = 2131034773;
        public static int toggle2_background = 2131034774;
        public static int toggle2_disable_black = 2131034775;
        public static int transparent = 2131034778;
        public static int white = 2131034779;

        private color() {
        }
    }

    public static final class dimen {
        public static int btn_corner = 2131099730;
        public static int common_margin_bottom = 2131099735;
        public static int common_margin_seekbar = 2131099736;
        public static int common_margin_top = 2131099737;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int about = 2131165304;
        public static int btn100_1 = 2131165307;
        public static int btn100_2 = 2131165308;
        public static int btn152_1 = 2131165309;
        public static int btn152_2 = 2131165310;
        public static int btn152_blue = 2131165311;
        public static int btn180_1 = 2131165312;
        public static int btn180_2 = 2131165313;
        public static int btn320_1 = 2131165314;
        public static int btn320_2 = 2131165315;
        public static int btn_background100 = 2131165316;
        public static int btn_background152 = 2131165317;
        public static int btn_background180 = 2131165318;
        public static int btn_background320 = 2131165319;
        public static int btn_background_color_switch = 2131165320;
        public static int btn_color_plate = 2131165325;
        public static int btn_color_plate_disbaled = 2131165326;
        public static int btn_color_switch = 2131165327;
        public static int btn_f = 2131165328;
        public static int channel0 = 2131165333;
        public static int channel1 = 2131165334;
        public static int channel2 = 2131165335;
        public static int color_switch_background1 = 2131165336;
        public static int color_switch_background2 = 2131165337;
        public static int connect = 2131165340;
        public static int connect_mini = 2131165341;
        public static int dialog_bg_remain = 2131165347;
        public static int dialog_preset_bg = 2131165348;
        public static int dialog_preset_cancel_bg = 2131165349;
        public static int dialog_preset_save_bg = 2131165350;
        public static int disconnect = 2131165351;
        public static int ic_launcher_background = 2131165358;
        public static int ic_launcher_foreground = 2131165359;
        public static int load_bg = 2131165391;
        public static int logo1 = 2131165392;
        public static int logo2 = 2131165393;
        public static int logo3 = 2131165394;
        public static int logo4 = 2131165395;
        public static int mode1 = 2131165417;
        public static int mode2 = 2131165418;
        public static int mode_rgb = 2131165419;
        public static int mode_ww = 2131165420;
        public static int power_off = 2131165471;
        public static int power_on = 2131165472;
        public static int seek_blue = 2131165473;
        public static int seek_blue_disabled = 2131165474;
        public static int seek_bright = 2131165475;
        public static int seek_bright_disabled = 2131165476;
        public static int seek_green = 2131165477;
        public static int seek_green_disabled = 2131165478;
        public static int seek_red = 2131165479;
        public static int seek_red_disabled = 2131165480;
        public static int seek_speed = 2131165481;
        public static int seek_speed_disabled = 2131165482;
        public static int seek_ww_bright = 2131165483;
        public static int seek_ww_bright_disabled = 2131165484;
        public static int seek_ww_color_temperature = 2131165485;
        public static int seek_ww_color_temperature_disabled = 2131165486;
        public static int seek_ww_speed = 2131165487;
        public static int seekbar_num_background = 2131165488;
        public static int select = 2131165489;
        public static int setting = 2131165490;
        public static int time_background = 2131165492;
        public static int timer = 2131165493;
        public static int timer2 = 2131165494;
        public static int timer_active = 2131165495;
        public static int unselect = 2131165498;

        private drawable() {
        }
    }

    public static final class id {
        public static int btn1 = 2131230823;
        public static int btn2 = 2131230824;
        public static int btn_activate = 2131230825;
        public static int btn_cancel = 2131230826;
        public static int btn_change_color_mode = 2131230827;
        public static int btn_change_nickname = 2131230828;
        public static int btn_color = 2131230829;
        public static int btn_color1 = 2131230830;
        public static int btn_color2 = 2131230831;
        public static int btn_color3 = 2131230832;
        public static int btn_color_switch = 2131230833;
        public static int btn_color_value1 = 2131230834;
        public static int btn_color_value2 = 2131230835;
        public static int btn_color_value3 = 2131230836;
        public static int btn_disconnect = 2131230837;
        public static int btn_f1 = 2131230838;
        public static int btn_f2 = 2131230839;
        public static int btn_f3 = 2131230840;
        public static int btn_f4 = 2131230841;
        public static int btn_f5 = 2131230842;
        public static int btn_f6 = 2131230843;
        public static int btn_f7 = 2131230844;
        public static int btn_off = 2131230846;
        public static int btn_on = 2131230847;
        public static int btn_preset1 = 2131230848;
        public static int btn_preset2 = 2131230849;
        public static int btn_preset3 = 2131230850;
        public static int btn_save = 2131230851;
        public static int btn_scan = 2131230852;
        public static int btn_start = 2131230853;
        public static int cancel = 2131230859;
        public static int card = 2131230863;
        public static int card1 = 2131230864;
        public static int card2 = 2131230865;
        public static int card_color_value3 = 2131230866;
        public static int colorHex = 2131230886;
        public static int colorIndicator = 2131230887;
        public static int colorPickerView = 2131230888;
        public static int color_picker = 2131230890;
        public static int datePicker = 2131230908;
        public static int et_name = 2131230951;
        public static int flt_container = 2131230968;
        public static int gpv_password = 2131230976;
        public static int iv_about = 2131231004;
        public static int iv_channel = 2131231005;
        public static int iv_color_mode = 2131231006;
        public static int iv_connect_status = 2131231007;
        public static int iv_logo = 2131231008;
        public static int iv_mode = 2131231009;
        public static int iv_power = 2131231010;
        public static int iv_preset1 = 2131231011;
        public static int iv_preset2 = 2131231012;
        public static int iv_preset3 = 2131231013;
        public static int iv_setting = 2131231014;
        public static int iv_timer = 2131231015;
        public static int ll_bottom = 2131231030;
        public static int ll_count_down = 2131231031;
        public static int ll_count_down2 = 2131231032;
        public static int ll_item = 2131231033;
        public static int ll_mask = 2131231034;
        public static int ll_preset1 = 2131231035;
        public static int ll_preset2 = 2131231036;
        public static int ll_preset3 = 2131231037;
        public static int ll_remain = 2131231038;
        public static int ll_timing = 2131231039;
        public static int llt_btn = 2131231040;
        public static int ok = 2131231123;
        public static int pb_load = 2131231138;
        public static int rv_device_list = 2131231158;
        public static int sb_blue = 2131231162;
        public static int sb_bright = 2131231163;
        public static int sb_green = 2131231164;
        public static int sb_red = 2131231165;
        public static int sb_speed = 2131231166;
        public static int sb_ww_bright = 2131231167;
        public static int sb_ww_color_temperature = 2131231168;
        public static int sb_ww_speed = 2131231169;
        public static int timePicker = 2131231280;
        public static int toggle_auto_connect = 2131231285;
        public static int toggle_f = 2131231286;
        public static int toggle_timer = 2131231287;
        public static int toggle_ww = 2131231288;
        public static int tv_back = 2131231300;
        public static int tv_blue = 2131231301;
        public static int tv_bright = 2131231302;
        public static int tv_cancel = 2131231303;
        public static int tv_closing_time = 2131231304;
        public static int tv_confirm = 2131231305;
        public static int tv_count_down_time = 2131231306;
        public static int tv_device_name = 2131231307;
        public static int tv_device_nickname = 2131231308;
        public static int tv_done = 2131231309;
        public static int tv_green = 2131231310;
        public static int tv_home = 2131231311;
        public static int tv_opening_time = 2131231312;
        public static int tv_red = 2131231313;
        public static int tv_remain = 2131231314;
        public static int tv_save = 2131231315;
        public static int tv_scan_stop = 2131231316;
        public static int tv_speed = 2131231317;
        public static int tv_subtitle = 2131231318;
        public static int tv_title = 2131231319;
        public static int tv_version = 2131231320;
        public static int tv_ww_bright = 2131231321;
        public static int tv_ww_color_temperature = 2131231322;
        public static int tv_ww_speed = 2131231323;
        public static int vertical_line = 2131231329;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_about = 2131427356;
        public static int activity_main = 2131427357;
        public static int activity_start = 2131427358;
        public static int activity_timer = 2131427359;
        public static int dialog_color_picker = 2131427376;
        public static int dialog_datetime = 2131427378;
        public static int dialog_edit = 2131427379;
        public static int dialog_load = 2131427380;
        public static int dialog_password = 2131427381;
        public static int dialog_preset = 2131427382;
        public static int dialog_time = 2131427383;
        public static int fragment_r_g_b_mode = 2131427386;
        public static int fragment_r_g_b_multi_color_mode = 2131427387;
        public static int fragment_setting = 2131427388;
        public static int fragment_w_w_mode = 2131427389;
        public static int item_device_list = 2131427394;
        public static int my_view_color_picker_popup = 2131427446;
        public static int title = 2131427468;
        public static int widget_toggle = 2131427470;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;
        public static int logo = 2131558402;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131689500;
        public static int copyright = 2131689512;
        public static int error_not_support_bluetooth = 2131689515;
        public static int error_open_bluetooth = 2131689516;
        public static int loading = 2131689525;
        public static int msg_change_password_fail = 2131689559;
        public static int msg_change_password_success = 2131689560;
        public static int msg_no_preset_data = 2131689561;
        public static int success = 2131689636;
        public static int timer_connect_device = 2131689637;
        public static int timer_msg_count_down_no_zero = 2131689638;
        public static int timer_msg_count_down_too_small = 2131689639;
        public static int timer_msg_operation_error = 2131689640;
        public static int timer_msg_timing_can_not_equal = 2131689641;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_DravaroLight = 2131755554;
        public static int edit_dialog = 2131756122;
        public static int load_dialog = 2131756126;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] Toggle2 = {2130904091, 2130904092, 2130904238, 2130904239};
        public static int Toggle2_text1 = 0;
        public static int Toggle2_text2 = 1;
        public static int Toggle2_value1 = 2;
        public static int Toggle2_value2 = 3;

        private styleable() {
        }
    }
}
