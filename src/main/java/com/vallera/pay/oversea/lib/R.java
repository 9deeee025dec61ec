package com.vallera.pay.oversea.lib;

public final class R {
    private R() {
        // nothing to do
    }

    public static final class id {
        private id() {
            // nothing to do
        }

        public final static int unipay_head_release = 2131296884;
        public final static int unipay_head_release_title = 2131296886;
        public final static int unipay_head_release_image = 2131296885;
        public final static int unipay_head_test = 2131296887;
        public final static int unipay_head_test_title = 2131296889;
        public final static int unipay_head_test_subTitle = 2131296888;

        public final static int unipay_id_DialogLayout = 2131296892;
        public final static int unipay_id_DialogTittle = 2131296895;
        public final static int unipay_id_DialogMessage = 2131296893;
        public final static int unipay_id_DialogEnsure = 2131296891;
        public final static int unipay_id_DialogNeutral = 2131296894;
        public final static int unipay_id_DialogCancel = 2131296890;
        public final static int unipay_dialog_clear = 2131296880;
        public final static int unipay_dialog_sure = 2131296883;
        public final static int unipay_id_close = 2131296902;
        public final static int unipay_id_apToastImg = 2131296899;
        public final static int unipay_id_name = 2131296909;
        public final static int unipay_id_succnum = 2131296910;
        public final static int unipay_id_changeq = 2131296901;
        public final static int unipay_id_apToastText = 2131296900;
        public final static int unipay_id_LoadingTxt = 2131296896;

        public final static int unipay_id_h5_title = 2131296907;
        public final static int unipay_id_h5_close = 2131296903;
        public final static int unipay_webview_container = 2131296912;
        public final static int unipay_id_h5_webview_container = 2131296908;
        public final static int unipay_id_h5_refresh_layout = 2131296906;
        public final static int unipay_id_h5_err_refresh = 2131296905;
        public final static int unipay_id_h5_err_content = 2131296904;
        public final static int unipay_progress = 2131296911;

        public final static int unipay_dialog_content = 2131296881;

        public final static int unipay_dialog_message_content = 2131296882;

        public static final int progressBar = 2131296729;

    }

    public static final class color {

        private color() {
            // nothing to do
        }

        public final static int unipay_abort_link_color = 2131099871;
        public final static int unipay_abroad_container_bg = 2131099872;
        public final static int unipay_abroad_transparent = 2131099879;
        public final static int unipay_abroad_em1 = 2131099874;
        public final static int unipay_abroad_em2 = 2131099875;
        public final static int unipay_abroad_dark_bg = 2131099873;
        public final static int unipay_abroad_trans = 2131099878;
        public final static int unipay_abroad_thin1 = 2131099876;
        public final static int unipay_abroad_thin2 = 2131099877;
        public final static int unipay_country_list_color = 2131099882;

        public final static int unipay_abort_channel_bg_color = 2131099870;
        public final static int unipay_btn_high1_color = 2131099881;
        public final static int unipay_btn_color = 2131099880;
    }

    public static final class dimen {

        private dimen() {
            // nothing to do
        }

        public final static int unipay_abroad_horizontal_padding = 2131165637;
        public final static int unipay_abroad_hori_simplegrid_space = 2131165636;
        public final static int unipay_abroad_item_space = 2131165638;
        public final static int unipay_abroad_size1 = 2131165639;

        public final static int unipay_activity_horizontal_margin = 2131165640;
        public final static int unipay_activity_vertical_margin = 2131165641;

    }

    public static final class drawable {

        private drawable() {
            // nothing to do
        }

        public final static int unipay_abroad_drawable_btn = 2131231216;
        public final static int unipay_abroad_drawable_embtn = 2131231217;
        public final static int unipay_abroad_drawable_embtn1 = 2131231218;
        public final static int unipay_abroad_drawable_embtn2 = 2131231219;
        public final static int unipay_abroad_drawable_loading = 2131231220;
        public final static int unipay_abroad_drawable_net_refresh_50dp = 2131231221;
        public final static int unipay_abroad_drawable_thinbtn = 2131231222;
        public final static int unipay_abroad_drawable_topbg = 2131231223;
        public final static int unipay_abroad_embtn = 2131231224;
        public final static int unipay_abroad_embtn_h = 2131231225;
        public final static int unipay_abroad_iconback = 2131231226;
        public final static int unipay_abroad_iconclose = 2131231227;
        public final static int unipay_abroad_iconloading = 2131231228;
        public final static int unipay_abroad_iconsuc = 2131231229;
        public final static int unipay_abroad_iconwarn = 2131231230;
        public final static int unipay_abroad_pic_embtnbg = 2131231231;
        public final static int unipay_abroad_pic_embtnbg_high = 2131231232;
        public final static int unipay_abroad_pic_thinbtnbg = 2131231233;
        public final static int unipay_abroad_pic_thinbtnbg_high = 2131231234;
        public final static int unipay_abroad_tipsbg = 2131231235;
        public final static int unipay_abroad_toastbg = 2131231236;
    }

    public static final class style {

        private style() {
            // nothing to do
        }

        public final static int unipay_abroad_fill = 2131690055;
        public final static int unipay_abroad_fill_bg = 2131690056;
        public final static int unipay_abroad_wrap = 2131690069;
        public final static int unipay_abroad_wrap_iconsuc = 2131690071;
        public final static int unipay_abroad_wrap_iconfail = 2131690070;
        public final static int unipay_toast = 2131690082;

        public final static int unipay_abroad_head = 2131690058;
        public final static int unipay_abroad_topiccn = 2131690068;
        public final static int unipay_abroad_embtn = 2131690054;
        public final static int unipay_abroad_linear = 2131690059;
        public final static int unipay_abroad_linear_ver = 2131690060;
        public final static int unipay_abroad_btn = 2131690050;
        public final static int unipay_abroad_btn_cancel_style = 2131690051;
        public final static int unipay_abroad_btn_ok_style = 2131690052;
        public final static int unipay_abroad_btn_wrap = 2131690053;
        public final static int unipay_abroad_h1 = 2131690057;
        public final static int unipay_abroad_result_txt = 2131690061;
        public final static int unipay_abroad_result_txt_sub = 2131690062;
        public final static int unipay_abroad_result_txt_sub_em = 2131690063;
        public final static int unipay_abroad_text = 2131690064;
        public final static int unipay_abroad_text_em = 2131690065;
        public final static int unipay_abroad_text_em2 = 2131690066;
        public final static int unipay_abroad_text_middle = 2131690067;

        public final static int unipay_customDialog = 2131690074;
        public final static int unipay_dialog = 2131690075;
        public final static int unipay_iconwarn = 2131690078;
        public final static int unipay_dialog_linearLayout = 2131690077;
        public final static int unipay_dialog_land = 2131690076;
        public final static int unipay_btn = 2131690072;
        public final static int unipay_btn_thinbtn = 2131690073;
        public final static int unipay_tiptitle = 2131690080;
        public final static int unipay_tiptitle_sub = 2131690081;

        public final static int AppBaseTheme = 2131689480;

        public final static int unipay_CustomProgressDialog = 2131690049;
    }

    public static final class string {

        private string() {
            // nothing to do
        }

        public final static int unipay_abroad_iconsuc = 2131624359;
        public final static int unipay_abroad_iconwarn = 2131624360;
        public final static int unipay_abroad_warnpic = 2131624361;
        public final static int unipay_buy = 2131624362;
        public final static int unipay_cancel = 2131624363;
        public final static int unipay_clear = 2131624364;
        public final static int unipay_clear_hind = 2131624365;
        public final static int unipay_country_AC = 2131624366;
        public final static int unipay_country_AD = 2131624367;
        public final static int unipay_country_AE = 2131624368;
        public final static int unipay_country_AF = 2131624369;
        public final static int unipay_country_AG = 2131624370;
        public final static int unipay_country_AI = 2131624371;
        public final static int unipay_country_AL = 2131624372;
        public final static int unipay_country_AM = 2131624373;
        public final static int unipay_country_AN = 2131624374;
        public final static int unipay_country_AO = 2131624375;
        public final static int unipay_country_AR = 2131624376;
        public final static int unipay_country_AT = 2131624377;
        public final static int unipay_country_AU = 2131624378;
        public final static int unipay_country_AZ = 2131624379;
        public final static int unipay_country_BA = 2131624380;
        public final static int unipay_country_BB = 2131624381;
        public final static int unipay_country_BD = 2131624382;
        public final static int unipay_country_BE = 2131624383;
        public final static int unipay_country_BF = 2131624384;
        public final static int unipay_country_BG = 2131624385;
        public final static int unipay_country_BH = 2131624386;
        public final static int unipay_country_BI = 2131624387;
        public final static int unipay_country_BJ = 2131624388;
        public final static int unipay_country_BM = 2131624389;
        public final static int unipay_country_BN = 2131624390;
        public final static int unipay_country_BO = 2131624391;
        public final static int unipay_country_BR = 2131624392;
        public final static int unipay_country_BS = 2131624393;
        public final static int unipay_country_BT = 2131624394;
        public final static int unipay_country_BW = 2131624395;
        public final static int unipay_country_BY = 2131624396;
        public final static int unipay_country_BZ = 2131624397;
        public final static int unipay_country_CA = 2131624398;
        public final static int unipay_country_CF = 2131624399;
        public final static int unipay_country_CG = 2131624400;
        public final static int unipay_country_CH = 2131624401;
        public final static int unipay_country_CI = 2131624402;
        public final static int unipay_country_CK = 2131624403;
        public final static int unipay_country_CL = 2131624404;
        public final static int unipay_country_CM = 2131624405;
        public final static int unipay_country_CN = 2131624406;
        public final static int unipay_country_CO = 2131624407;
        public final static int unipay_country_CR = 2131624408;
        public final static int unipay_country_CU = 2131624409;
        public final static int unipay_country_CV = 2131624410;
        public final static int unipay_country_CY = 2131624411;
        public final static int unipay_country_CZ = 2131624412;
        public final static int unipay_country_DE = 2131624413;
        public final static int unipay_country_DJ = 2131624414;
        public final static int unipay_country_DK = 2131624415;
        public final static int unipay_country_DM = 2131624416;
        public final static int unipay_country_DO = 2131624417;
        public final static int unipay_country_DZ = 2131624418;
        public final static int unipay_country_EC = 2131624419;
        public final static int unipay_country_EE = 2131624420;
        public final static int unipay_country_EG = 2131624421;
        public final static int unipay_country_ER = 2131624422;
        public final static int unipay_country_ES = 2131624423;
        public final static int unipay_country_ET = 2131624424;
        public final static int unipay_country_FI = 2131624425;
        public final static int unipay_country_FJ = 2131624426;
        public final static int unipay_country_FM = 2131624427;
        public final static int unipay_country_FR = 2131624428;
        public final static int unipay_country_GA = 2131624429;
        public final static int unipay_country_GB = 2131624430;
        public final static int unipay_country_GD = 2131624431;
        public final static int unipay_country_GE = 2131624432;
        public final static int unipay_country_GF = 2131624433;
        public final static int unipay_country_GH = 2131624434;
        public final static int unipay_country_GI = 2131624435;
        public final static int unipay_country_GM = 2131624436;
        public final static int unipay_country_GN = 2131624437;
        public final static int unipay_country_GQ = 2131624438;
        public final static int unipay_country_GR = 2131624439;
        public final static int unipay_country_GT = 2131624440;
        public final static int unipay_country_GU = 2131624441;
        public final static int unipay_country_GW = 2131624442;
        public final static int unipay_country_GY = 2131624443;
        public final static int unipay_country_HK = 2131624444;
        public final static int unipay_country_HN = 2131624445;
        public final static int unipay_country_HR = 2131624446;
        public final static int unipay_country_HT = 2131624447;
        public final static int unipay_country_HU = 2131624448;
        public final static int unipay_country_ID = 2131624449;
        public final static int unipay_country_IE = 2131624450;
        public final static int unipay_country_IL = 2131624451;
        public final static int unipay_country_IN = 2131624452;
        public final static int unipay_country_IQ = 2131624453;
        public final static int unipay_country_IR = 2131624454;
        public final static int unipay_country_IS = 2131624455;
        public final static int unipay_country_IT = 2131624456;
        public final static int unipay_country_JM = 2131624457;
        public final static int unipay_country_JO = 2131624458;
        public final static int unipay_country_JP = 2131624459;
        public final static int unipay_country_KE = 2131624460;
        public final static int unipay_country_KG = 2131624461;
        public final static int unipay_country_KH = 2131624462;
        public final static int unipay_country_KI = 2131624463;
        public final static int unipay_country_KM = 2131624464;
        public final static int unipay_country_KP = 2131624465;
        public final static int unipay_country_KR = 2131624466;
        public final static int unipay_country_KT = 2131624467;
        public final static int unipay_country_KW = 2131624468;
        public final static int unipay_country_KY = 2131624469;
        public final static int unipay_country_KZ = 2131624470;
        public final static int unipay_country_LA = 2131624471;
        public final static int unipay_country_LB = 2131624472;
        public final static int unipay_country_LC = 2131624473;
        public final static int unipay_country_LI = 2131624474;
        public final static int unipay_country_LK = 2131624475;
        public final static int unipay_country_LR = 2131624476;
        public final static int unipay_country_LS = 2131624477;
        public final static int unipay_country_LT = 2131624478;
        public final static int unipay_country_LU = 2131624479;
        public final static int unipay_country_LV = 2131624480;
        public final static int unipay_country_LY = 2131624481;
        public final static int unipay_country_MA = 2131624482;
        public final static int unipay_country_MC = 2131624483;
        public final static int unipay_country_MD = 2131624484;
        public final static int unipay_country_MG = 2131624485;
        public final static int unipay_country_MH = 2131624486;
        public final static int unipay_country_MK = 2131624487;
        public final static int unipay_country_ML = 2131624488;
        public final static int unipay_country_MM = 2131624489;
        public final static int unipay_country_MN = 2131624490;
        public final static int unipay_country_MO = 2131624491;
        public final static int unipay_country_MP = 2131624492;
        public final static int unipay_country_MQ = 2131624493;
        public final static int unipay_country_MR = 2131624494;
        public final static int unipay_country_MS = 2131624495;
        public final static int unipay_country_MT = 2131624496;
        public final static int unipay_country_MU = 2131624497;
        public final static int unipay_country_MV = 2131624498;
        public final static int unipay_country_MW = 2131624499;
        public final static int unipay_country_MX = 2131624500;
        public final static int unipay_country_MY = 2131624501;
        public final static int unipay_country_MZ = 2131624502;
        public final static int unipay_country_NA = 2131624503;
        public final static int unipay_country_NE = 2131624504;
        public final static int unipay_country_NG = 2131624505;
        public final static int unipay_country_NI = 2131624506;
        public final static int unipay_country_NL = 2131624507;
        public final static int unipay_country_NO = 2131624508;
        public final static int unipay_country_NP = 2131624509;
        public final static int unipay_country_NR = 2131624510;
        public final static int unipay_country_NZ = 2131624511;
        public final static int unipay_country_OM = 2131624512;
        public final static int unipay_country_PA = 2131624513;
        public final static int unipay_country_PE = 2131624514;
        public final static int unipay_country_PF = 2131624515;
        public final static int unipay_country_PG = 2131624516;
        public final static int unipay_country_PH = 2131624517;
        public final static int unipay_country_PK = 2131624518;
        public final static int unipay_country_PL = 2131624519;
        public final static int unipay_country_PR = 2131624520;
        public final static int unipay_country_PS = 2131624521;
        public final static int unipay_country_PT = 2131624522;
        public final static int unipay_country_PW = 2131624523;
        public final static int unipay_country_PY = 2131624524;
        public final static int unipay_country_QA = 2131624525;
        public final static int unipay_country_RE = 2131624526;
        public final static int unipay_country_RO = 2131624527;
        public final static int unipay_country_RU = 2131624528;
        public final static int unipay_country_RW = 2131624529;
        public final static int unipay_country_SA = 2131624530;
        public final static int unipay_country_SB = 2131624531;
        public final static int unipay_country_SC = 2131624532;
        public final static int unipay_country_SD = 2131624533;
        public final static int unipay_country_SE = 2131624534;
        public final static int unipay_country_SG = 2131624535;
        public final static int unipay_country_SI = 2131624536;
        public final static int unipay_country_SK = 2131624537;
        public final static int unipay_country_SL = 2131624538;
        public final static int unipay_country_SM = 2131624539;
        public final static int unipay_country_SN = 2131624540;
        public final static int unipay_country_SO = 2131624541;
        public final static int unipay_country_SR = 2131624542;
        public final static int unipay_country_ST = 2131624543;
        public final static int unipay_country_SV = 2131624544;
        public final static int unipay_country_SY = 2131624545;
        public final static int unipay_country_SZ = 2131624546;
        public final static int unipay_country_TD = 2131624547;
        public final static int unipay_country_TG = 2131624548;
        public final static int unipay_country_TH = 2131624549;
        public final static int unipay_country_TJ = 2131624550;
        public final static int unipay_country_TM = 2131624551;
        public final static int unipay_country_TN = 2131624552;
        public final static int unipay_country_TO = 2131624553;
        public final static int unipay_country_TR = 2131624554;
        public final static int unipay_country_TT = 2131624555;
        public final static int unipay_country_TV = 2131624556;
        public final static int unipay_country_TW = 2131624557;
        public final static int unipay_country_TZ = 2131624558;
        public final static int unipay_country_UA = 2131624559;
        public final static int unipay_country_UG = 2131624560;
        public final static int unipay_country_US = 2131624561;
        public final static int unipay_country_UY = 2131624562;
        public final static int unipay_country_UZ = 2131624563;
        public final static int unipay_country_VA = 2131624564;
        public final static int unipay_country_VC = 2131624565;
        public final static int unipay_country_VE = 2131624566;
        public final static int unipay_country_VN = 2131624567;
        public final static int unipay_country_VU = 2131624568;
        public final static int unipay_country_WS = 2131624569;
        public final static int unipay_country_YE = 2131624570;
        public final static int unipay_country_YU = 2131624571;
        public final static int unipay_country_ZA = 2131624572;
        public final static int unipay_country_ZM = 2131624573;
        public final static int unipay_country_ZR = 2131624574;
        public final static int unipay_country_ZW = 2131624575;
        public final static int unipay_dlg_tip = 2131624576;
        public final static int unipay_error = 2131624577;
        public final static int unipay_error_network_not_connected = 2131624578;
        public final static int unipay_error_not_installed = 2131624579;
        public final static int unipay_error_sub_owned_diffuser = 2131624580;
        public final static int unipay_error_sub_owned_sameuser = 2131624581;
        public final static int unipay_error_sub_upgrade_purchase_null = 2131624582;
        public final static int unipay_gw_pay_error_account = 2131624583;
        public final static int unipay_gw_pay_error_device = 2131624584;
        public final static int unipay_gw_pay_error_item_owned = 2131624585;
        public final static int unipay_gw_pay_error_null_data = 2131624586;
        public final static int unipay_hints = 2131624587;
        public final static int unipay_jlz_query_productinfo_error = 2131624588;
        public final static int unipay_key_time_error = 2131624589;
        public final static int unipay_network_error_1 = 2131624590;
        public final static int unipay_network_error_2 = 2131624591;
        public final static int unipay_network_error_3 = 2131624592;
        public final static int unipay_network_error_4 = 2131624593;
        public final static int unipay_network_error_5 = 2131624594;
        public final static int unipay_no_charge_hints = 2131624595;
        public final static int unipay_no_sim = 2131624596;
        public final static int unipay_order_release_tip = 2131624597;
        public final static int unipay_order_sanbox_tip = 2131624598;
        public final static int unipay_pay_busy = 2131624599;
        public final static int unipay_pay_buy = 2131624600;
        public final static int unipay_pay_error_tip = 2131624601;
        public final static int unipay_pay_fortumo_tip = 2131624602;
        public final static int unipay_pay_no_goods = 2131624603;
        public final static int unipay_pay_send_explain = 2131624604;
        public final static int unipay_pay_send_once = 2131624605;
        public final static int unipay_pay_unkwon = 2131624606;
        public final static int unipay_payment_successful = 2131624607;
        public final static int unipay_sure = 2131624608;
        public final static int unipay_tip_setting = 2131624609;
        public final static int unipay_try_again = 2131624610;
        public final static int unipay_waiting = 2131624611;
    }

    public static final class layout {

        private layout() {
            // nothing to do
        }

        public final static int unipay_abroad_layout_mdialog = 2131493022;
        public final static int unipay_abroad_layout_custom_dialog = 2131493020;
        public final static int unipay_abroad_layout_h5        = 2131493021;
        public final static int unipay_abroad_layout_web = 2131493023;
        public final static int unipay_abroad_loadding = 2131493024;
        public final static int unipay_abroad_tips_fail = 2131493025;
        public final static int unipay_abroad_tips_suc = 2131493026;
        public final static int unipay_abroad_toast_custom = 2131493027;
    }
}
