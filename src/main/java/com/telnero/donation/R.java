package com.telnero.donation;

public final class R {
  private R() {}

  public static final class anim {
    public static int bfi = 2130771980;

    public static int bfo = 2130771981;

    public static int fi = 2130771998;

    public static int fo = 2130771999;

    private anim() {}
  }

  public static final class color {
    public static int colorAccentDonation = 2131099699;

    public static int colorBlack = 2131099700;

    public static int colorLight = 2131099701;

    public static int colorPrimaryDarkDonation = 2131099702;

    public static int colorPrimaryDonation = 2131099703;

    public static int colorTime = 2131099704;

    public static int colorWhite = 2131099705;

    public static int textColorPrimary = 2131100341;

    private color() {}
  }

  public static final class dimen {
    public static int activity_horizontal_margin = 2131165266;

    public static int activity_vertical_margin = 2131165267;

    private dimen() {}
  }

  public static final class drawable {
    public static int baseline_close = 2131230972;

    public static int baseline_delete_24 = 2131230973;

    public static int baseline_more_vert = 2131230974;

    public static int bg_donation_button = 2131230976;

    public static int bg_donation_circle = 2131230977;

    public static int bg_donation_empty = 2131230978;

    public static int bg_donation_fill = 2131230979;

    public static int bg_donation_sharp = 2131230980;

    public static int bottom_img = 2131230981;

    public static int do_image = 2131231196;

    public static int easy = 2131231286;

    public static int img_top = 2131231706;

    public static int jazak = 2131231802;

    public static int jazz = 2131231803;

    public static int strip = 2131232443;

    public static int thanks = 2131232566;

    public static int visa = 2131232688;

    private drawable() {}
  }

  public static final class id {
    public static int btn_donate = 2131361937;

    public static int card = 2131361951;

    public static int content_donation = 2131362004;

    public static int divCalculation = 2131362054;

    public static int et_contact = 2131362092;

    public static int et_email = 2131362094;

    public static int et_expiry = 2131362095;

    public static int header_container = 2131362151;

    public static int img_app = 2131362172;

    public static int img_back = 2131362173;

    public static int img_bottom = 2131362174;

    public static int img_jazzakAllah = 2131362175;

    public static int img_logo = 2131362176;

    public static int img_meezan = 2131362177;

    public static int img_methode = 2131362178;

    public static int img_more = 2131362179;

    public static int img_stripe = 2131362180;

    public static int img_top = 2131362181;

    public static int lv_bank = 2131362253;

    public static int lv_contact = 2131362254;

    public static int lv_delete_recurring = 2131362255;

    public static int lv_donation = 2131362256;

    public static int lv_email = 2131362257;

    public static int lv_expiry = 2131362258;

    public static int lv_meezan = 2131362259;

    public static int lv_note = 2131362260;

    public static int lv_recurrence = 2131362261;

    public static int lv_recurrence_info = 2131362262;

    public static int lv_stripe = 2131362263;

    public static int lv_subscription = 2131362264;

    public static int nested_scroll = 2131362348;

    public static int option_other_donation = 2131362365;

    public static int option_policy = 2131362366;

    public static int progress_dailog = 2131362403;

    public static int rb_monthly = 2131362428;

    public static int rb_once = 2131362429;

    public static int rb_weekly = 2131362430;

    public static int root = 2131362438;

    public static int spin_currency = 2131362493;

    public static int swipe = 2131362527;

    public static int tv_amount = 2131362600;

    public static int tv_cancel = 2131362601;

    public static int tv_contact = 2131362602;

    public static int tv_currency = 2131362603;

    public static int tv_donate = 2131362604;

    public static int tv_expiry = 2131362605;

    public static int tv_meezan = 2131362606;

    public static int tv_methode = 2131362607;

    public static int tv_note = 2131362608;

    public static int tv_note_title = 2131362609;

    public static int tv_payment = 2131362610;

    public static int tv_please_wait = 2131362611;

    public static int tv_recurrence_expiry = 2131362612;

    public static int tv_recurrence_gmail = 2131362613;

    public static int tv_stripe = 2131362614;

    public static int tv_subs = 2131362615;

    public static int tv_thanks = 2131362616;

    public static int txt_recurrence_expiry = 2131362617;

    public static int txt_recurrence_gmail = 2131362618;

    public static int website = 2131362638;

    private id() {}
  }

  public static final class layout {
    public static int activity_donation = 2131558429;

    public static int activity_redirect = 2131558461;

    public static int content_activity_donation = 2131558481;

    public static int item_payment_methode = 2131558507;

    public static int item_spinner_currency = 2131558508;

    public static int popup_reminder = 2131558570;

    public static int popup_thanks = 2131558571;

    public static int progress_dialog = 2131558573;

    private layout() {}
  }

  public static final class menu {
    public static int option_more_donation = 2131623970;

    private menu() {}
  }

  public static final class mipmap {
    public static int ic_launcher_round = 2131689472;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 2131886190;

    public static int content_type = 2131886272;

    public static int header_token = 2131886307;

    public static int myAlphaNumeric = 2131886404;

    public static int numberAllowed = 2131886407;

    public static int recurring_note = 2131886422;

    public static int server_key = 2131886430;

    public static int stripe_published_key_prod = 2131886483;

    public static int stripe_published_key_test = 2131886484;

    public static int stripe_server_key_prod = 2131886485;

    public static int stripe_server_key_test = 2131886486;

    public static int version = 2131886535;

    public static int web_client_id_for_auth = 2131886537;

    private string() {}
  }

  public static final class style {
    public static int AppTheme_Alert_Button_Negative = 2131951628;

    public static int AppTheme_Alert_Button_Neutral = 2131951629;

    public static int AppTheme_Alert_Button_Positive = 2131951630;

    public static int DatePickerStyle = 2131951899;

    public static int SpinnerDatePickerDialogTheme = 2131952004;

    public static int Theme_Dialog = 2131952396;

    public static int Theme_PrayerTimes = 2131952295;

    private style() {}
  }
}
