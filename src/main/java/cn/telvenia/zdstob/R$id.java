/*
 * Gives each name in a fixed set a distinct int identifier. The identifiers are public static
 * final fields of a holder class that cannot be instantiated, so other code reads them as
 * R$id.NAME. The values form one unbroken ascending run, one apart, from 2131296256 in the first
 * field to 2131296829 in the last. The fields are declared in the order of their names compared
 * character by character by code value, so uppercase letters, digits and the underscore all sort
 * ahead of lowercase letters. Nothing here holds state or depends on call order: every member is a
 * constant fixed when the class is defined.
 */
package cn.telvenia.zdstob;

/**
 * The class is final, so no subclass can add or hide fields. The dollar sign is part of its simple
 * name as declared, so Java source refers to it as R$id.
 */
public final class R$id {
  /**
   * First value of the run. Each field is a constant variable initialised with an int literal, so
   * javac copies the number into every class that reads it instead of loading this field at run
   * time. A changed value here reaches other classes only after they are recompiled as well.
   */
  public static final int ALT = 2131296256;
  
  /**
   * Uppercase names come first in the run. BL_TR precedes BOTTOM_TOP because their second
   * characters are 'L' (76) and 'O' (79), which gives them 2131296257 and 2131296258.
   */
  public static final int BL_TR = 2131296257;
  
  public static final int BOTTOM_TOP = 2131296258;
  
  public static final int BR_TL = 2131296259;
  
  /**
   * BaseQuickAdapter_databinding_support follows BR_TL even though a case-insensitive ordering
   * would put it first. Its second character 'a' (97) sorts above 'R' (82), so BR_TL takes
   * 2131296259 and this field takes 2131296260. The four BaseQuickAdapter_ names then order by
   * their next differing character, with databinding before dragging because 'a' < 'r'.
   */
  public static final int BaseQuickAdapter_databinding_support = 2131296260;
  
  public static final int BaseQuickAdapter_dragging_support = 2131296261;
  
  public static final int BaseQuickAdapter_swiping_support = 2131296262;
  
  public static final int BaseQuickAdapter_viewholder_support = 2131296263;
  
  /**
   * CTRL (2131296264) precedes ChasingDots (2131296265) for the same reason: 'T' is 84 and 'h' is
   * 104. A name added by hand must be placed by this character order, and every later value must
   * shift up by one to keep the run ascending and gap-free. Reusing another field's value would
   * make the two names indistinguishable wherever they are compared.
   */
  public static final int CTRL = 2131296264;
  
  public static final int ChasingDots = 2131296265;
  
  public static final int Circle = 2131296266;
  
  public static final int CubeGrid = 2131296267;
  
  public static final int DoubleBounce = 2131296268;
  
  /**
   * FUNCTION gets 2131296269 and FadingCircle 2131296270, because at the second character 'U' (85)
   * sorts below 'a' (97). The same rule puts FillInner (2131296271) before FillInnerArc
   * (2131296272), since a name that is a prefix of another sorts first.
   */
  public static final int FUNCTION = 2131296269;
  
  public static final int FadingCircle = 2131296270;
  
  public static final int FillInner = 2131296271;
  
  public static final int FillInnerArc = 2131296272;
  
  public static final int FoldingCube = 2131296273;
  
  public static final int LEFT_RIGHT = 2131296274;
  
  public static final int META = 2131296275;
  
  /**
   * Normal and the lowercase normal further down (2131296564) are separate fields with separate
   * values. Java names are case-sensitive, so reading one where the other was meant yields a
   * different int, which matches nothing stored under the other name.
   */
  public static final int Normal = 2131296276;
  
  public static final int Pulse = 2131296277;
  
  public static final int RIGHT_LEFT = 2131296278;
  
  public static final int RotatingPlane = 2131296279;
  
  public static final int SHIFT = 2131296280;
  
  public static final int SYM = 2131296281;
  
  public static final int TL_BR = 2131296282;
  
  public static final int TOP_BOTTOM = 2131296283;
  
  public static final int TR_BL = 2131296284;
  
  public static final int ThreeBounce = 2131296285;
  
  public static final int WanderingCubes = 2131296286;
  
  public static final int Wave = 2131296287;
  
  /**
   * Precedes every accessibility_custom_action_ field because after the shared prefix
   * "accessibility_" its next character 'a' sorts below 'c'.
   */
  public static final int accessibility_action_clickable_span = 2131296288;
  
  /**
   * The 32 fields accessibility_custom_action_0 through accessibility_custom_action_31 take
   * 2131296289 through 2131296320, but their suffixes are ordered as text, not as numbers. So the
   * value for suffix n cannot be computed as the _0 value plus n.
   */
  public static final int accessibility_custom_action_0 = 2131296289;
  
  public static final int accessibility_custom_action_1 = 2131296290;
  
  /**
   * Worked example of the text ordering: _0 is 2131296289, _1 is 2131296290, and _10 is
   * 2131296291, because "10" starts with '1' and is longer than "1". Adding 2 to the _0 value
   * gives 2131296291, which is this field and not _2.
   */
  public static final int accessibility_custom_action_10 = 2131296291;
  
  public static final int accessibility_custom_action_11 = 2131296292;
  
  public static final int accessibility_custom_action_12 = 2131296293;
  
  public static final int accessibility_custom_action_13 = 2131296294;
  
  public static final int accessibility_custom_action_14 = 2131296295;
  
  public static final int accessibility_custom_action_15 = 2131296296;
  
  public static final int accessibility_custom_action_16 = 2131296297;
  
  public static final int accessibility_custom_action_17 = 2131296298;
  
  public static final int accessibility_custom_action_18 = 2131296299;
  
  public static final int accessibility_custom_action_19 = 2131296300;
  
  /**
   * _2 lands at 2131296301, twelve past _0, because _0, _1 and _10 through _19 all sort before it.
   * Code that needs all 32 values should name each field, for example in an array initialiser,
   * rather than loop over an arithmetic range.
   */
  public static final int accessibility_custom_action_2 = 2131296301;
  
  public static final int accessibility_custom_action_20 = 2131296302;
  
  public static final int accessibility_custom_action_21 = 2131296303;
  
  public static final int accessibility_custom_action_22 = 2131296304;
  
  public static final int accessibility_custom_action_23 = 2131296305;
  
  public static final int accessibility_custom_action_24 = 2131296306;
  
  public static final int accessibility_custom_action_25 = 2131296307;
  
  public static final int accessibility_custom_action_26 = 2131296308;
  
  public static final int accessibility_custom_action_27 = 2131296309;
  
  public static final int accessibility_custom_action_28 = 2131296310;
  
  public static final int accessibility_custom_action_29 = 2131296311;
  
  public static final int accessibility_custom_action_3 = 2131296312;
  
  public static final int accessibility_custom_action_30 = 2131296313;
  
  public static final int accessibility_custom_action_31 = 2131296314;
  
  public static final int accessibility_custom_action_4 = 2131296315;
  
  public static final int accessibility_custom_action_5 = 2131296316;
  
  public static final int accessibility_custom_action_6 = 2131296317;
  
  public static final int accessibility_custom_action_7 = 2131296318;
  
  public static final int accessibility_custom_action_8 = 2131296319;
  
  public static final int accessibility_custom_action_9 = 2131296320;
  
  /**
   * action (2131296321) comes before action0 (2131296322) and action_bar (2131296323). A name that
   * is a prefix of longer names sorts first, and then '0' (48) sorts below '_' (95).
   */
  public static final int action = 2131296321;
  
  public static final int action0 = 2131296322;
  
  public static final int action_bar = 2131296323;
  
  public static final int action_bar_activity_content = 2131296324;
  
  public static final int action_bar_container = 2131296325;
  
  public static final int action_bar_root = 2131296326;
  
  public static final int action_bar_spinner = 2131296327;
  
  public static final int action_bar_subtitle = 2131296328;
  
  public static final int action_bar_title = 2131296329;
  
  public static final int action_container = 2131296330;
  
  public static final int action_context_bar = 2131296331;
  
  public static final int action_divider = 2131296332;
  
  public static final int action_image = 2131296333;
  
  public static final int action_menu_divider = 2131296334;
  
  public static final int action_menu_presenter = 2131296335;
  
  public static final int action_mode_bar = 2131296336;
  
  public static final int action_mode_bar_stub = 2131296337;
  
  public static final int action_mode_close_button = 2131296338;
  
  public static final int action_text = 2131296339;
  
  /**
   * Sits between action_text (2131296339) and actions (2131296341) because after "action" the
   * underscore (95) sorts below 'b' (98), which sorts below 's' (115). Names that differ only by
   * an underscore therefore need not land next to each other.
   */
  public static final int actionbarLayoutId = 2131296340;
  
  public static final int actions = 2131296341;
  
  public static final int activity_chooser_view_content = 2131296342;
  
  public static final int activity_video_chat_view = 2131296343;
  
  public static final int add = 2131296344;
  
  public static final int alertTitle = 2131296345;
  
  public static final int all = 2131296346;
  
  public static final int allsize_textview = 2131296347;
  
  public static final int always = 2131296348;
  
  public static final int appsize_textview = 2131296349;
  
  public static final int arrowIcon = 2131296350;
  
  public static final int async = 2131296351;
  
  public static final int auto = 2131296352;
  
  public static final int back = 2131296353;
  
  public static final int barrier = 2131296354;
  
  public static final int beginning = 2131296355;
  
  public static final int blocking = 2131296356;
  
  public static final int bottom = 2131296357;
  
  /**
   * bottomLine (2131296358) and bottom_line (2131296360) are distinct fields even though they
   * differ only in case and an underscore. bottom_bar (2131296359) falls between them because 'L'
   * (76) < '_' (95), and after "bottom_" 'b' sorts below 'l'.
   */
  public static final int bottomLine = 2131296358;
  
  public static final int bottom_bar = 2131296359;
  
  public static final int bottom_line = 2131296360;
  
  /**
   * btnCancel (2131296361) and btn_cancel (2131296365) are another near-matching pair, with
   * btnCheck, btnSubmit and btn_answer between them. Which spelling a caller uses decides which
   * value it gets, and nothing in this class links the two.
   */
  public static final int btnCancel = 2131296361;
  
  public static final int btnCheck = 2131296362;
  
  public static final int btnSubmit = 2131296363;
  
  public static final int btn_answer = 2131296364;
  
  public static final int btn_cancel = 2131296365;
  
  public static final int btn_change_password = 2131296366;
  
  public static final int btn_commit = 2131296367;
  
  public static final int btn_hang_up = 2131296368;
  
  public static final int btn_login = 2131296369;
  
  public static final int btn_logout = 2131296370;
  
  public static final int btn_next = 2131296371;
  
  public static final int btn_ok = 2131296372;
  
  public static final int btn_resend = 2131296373;
  
  public static final int btn_search = 2131296374;
  
  public static final int btn_search_full = 2131296375;
  
  public static final int btn_switch_account = 2131296376;
  
  public static final int buttonPanel = 2131296377;
  
  public static final int cameraView = 2131296378;
  
  public static final int cancel_action = 2131296379;
  
  public static final int cancel_bg = 2131296380;
  
  public static final int cancel_imageview = 2131296381;
  
  public static final int cancel_tv = 2131296382;
  
  public static final int capture_layout = 2131296383;
  
  public static final int cb_original = 2131296384;
  
  public static final int center = 2131296385;
  
  public static final int centerCrop = 2131296386;
  
  public static final int centerInside = 2131296387;
  
  public static final int center_horizontal = 2131296388;
  
  public static final int center_vertical = 2131296389;
  
  public static final int chains = 2131296390;
  
  public static final int check = 2131296391;
  
  public static final int checkbox = 2131296392;
  
  public static final int checked = 2131296393;
  
  public static final int chronometer = 2131296394;
  
  public static final int clip_horizontal = 2131296395;
  
  public static final int clip_vertical = 2131296396;
  
  public static final int collapseActionView = 2131296397;
  
  public static final int container = 2131296398;
  
  /**
   * Because every field is a constant variable, each can serve as a case label in a switch on an
   * int, and the compiler rejects two labels with equal values. Since the values here strictly
   * increase, any switch built from these names cannot hit that duplicate-label error.
   */
  public static final int content = 2131296399;
  
  public static final int contentPanel = 2131296400;
  
  public static final int content_container = 2131296401;
  
  public static final int content_layout = 2131296402;
  
  public static final int content_textview = 2131296403;
  
  public static final int controls_shadow = 2131296404;
  
  public static final int controls_wrapper = 2131296405;
  
  public static final int coordinator = 2131296406;
  
  public static final int custom = 2131296407;
  
  public static final int customPanel = 2131296408;
  
  public static final int day = 2131296409;
  
  public static final int debug_data = 2131296410;
  
  public static final int decor_content_parent = 2131296411;
  
  public static final int default_activity_button = 2131296412;
  
  public static final int design_bottom_sheet = 2131296413;
  
  public static final int design_menu_item_action_area = 2131296414;
  
  public static final int design_menu_item_action_area_stub = 2131296415;
  
  public static final int design_menu_item_text = 2131296416;
  
  public static final int design_navigation_view = 2131296417;
  
  public static final int dialog_button = 2131296418;
  
  public static final int dimensions = 2131296419;
  
  public static final int direct = 2131296420;
  
  public static final int disableHome = 2131296421;
  
  public static final int divider = 2131296422;
  
  public static final int download_info_progress = 2131296423;
  
  public static final int drawable = 2131296424;
  
  public static final int edit_account = 2131296425;
  
  public static final int edit_casenum = 2131296426;
  
  public static final int edit_casenum_full = 2131296427;
  
  public static final int edit_password = 2131296428;
  
  public static final int edit_password_1 = 2131296429;
  
  public static final int edit_password_2 = 2131296430;
  
  public static final int edit_query = 2131296431;
  
  public static final int edit_verif_code = 2131296432;
  
  public static final int end = 2131296433;
  
  public static final int end_padder = 2131296434;
  
  public static final int enterAlways = 2131296435;
  
  public static final int enterAlwaysCollapsed = 2131296436;
  
  public static final int exitUntilCollapsed = 2131296437;
  
  public static final int expand_activities_button = 2131296438;
  
  public static final int expanded_menu = 2131296439;
  
  public static final int fill = 2131296440;
  
  public static final int fill_horizontal = 2131296441;
  
  public static final int fill_vertical = 2131296442;
  
  public static final int filled = 2131296443;
  
  public static final int first_image = 2131296444;
  
  public static final int fixed = 2131296445;
  
  public static final int folder_list = 2131296446;
  
  public static final int forever = 2131296447;
  
  public static final int fragment_container = 2131296448;
  
  public static final int fragment_container_view_tag = 2131296449;
  
  public static final int front = 2131296450;
  
  public static final int ft_no_data = 2131296451;
  
  public static final int fullWebView = 2131296452;
  
  public static final int ghost_view = 2131296453;
  
  public static final int ghost_view_holder = 2131296454;
  
  public static final int glide_custom_view_target_tag = 2131296455;
  
  public static final int gone = 2131296456;
  
  public static final int group_divider = 2131296457;
  
  public static final int groups = 2131296458;
  
  public static final int guide_pic = 2131296459;
  
  public static final int hms_message_text = 2131296460;
  
  public static final int hms_progress_bar = 2131296461;
  
  public static final int hms_progress_text = 2131296462;
  
  public static final int home = 2131296463;
  
  public static final int homeAsUp = 2131296464;
  
  public static final int hour = 2131296465;
  
  public static final int ib_delete = 2131296466;
  
  public static final int icon = 2131296467;
  
  public static final int icon_group = 2131296468;
  
  public static final int id_recycler = 2131296469;
  
  public static final int ifRoom = 2131296470;
  
  public static final int image = 2131296471;
  
  public static final int image_flash = 2131296472;
  
  public static final int image_preview = 2131296473;
  
  public static final int image_switch = 2131296474;
  
  public static final int image_view_crop = 2131296475;
  
  public static final int image_view_logo = 2131296476;
  
  public static final int image_view_state_aspect_ratio = 2131296477;
  
  public static final int image_view_state_rotate = 2131296478;
  
  public static final int image_view_state_scale = 2131296479;
  
  public static final int imgRichpushBtnBack = 2131296480;
  
  public static final int imgView = 2131296481;
  
  public static final int info = 2131296482;
  
  public static final int invisible = 2131296483;
  
  public static final int italic = 2131296484;
  
  public static final int item_touch_helper_previous_elevation = 2131296485;
  
  public static final int ivArrow = 2131296486;
  
  public static final int ivImage = 2131296487;
  
  public static final int ivPicture = 2131296488;
  
  public static final int ivPlay = 2131296489;
  
  public static final int iv_add_upload = 2131296490;
  
  public static final int iv_camera = 2131296491;
  
  public static final int iv_close = 2131296492;
  
  public static final int iv_content = 2131296493;
  
  public static final int iv_delete_upload = 2131296494;
  
  public static final int iv_dot = 2131296495;
  
  public static final int iv_end_call = 2131296496;
  
  public static final int iv_logo_taiping = 2131296497;
  
  public static final int iv_loss_arrow = 2131296498;
  
  public static final int iv_mute = 2131296499;
  
  public static final int iv_no_claim = 2131296500;
  
  public static final int iv_no_data = 2131296501;
  
  public static final int iv_open_light = 2131296502;
  
  public static final int iv_photo = 2131296503;
  
  public static final int iv_play = 2131296504;
  
  /**
   * Unlike the accessibility group, iv_sample_1 to iv_sample_4 have single-digit suffixes, so text
   * order equals numeric order here. For example, iv_sample_3 is 2131296505 + 2 = 2131296507.
   */
  public static final int iv_sample_1 = 2131296505;
  
  public static final int iv_sample_2 = 2131296506;
  
  public static final int iv_sample_3 = 2131296507;
  
  public static final int iv_sample_4 = 2131296508;
  
  public static final int iv_search = 2131296509;
  
  public static final int iv_switch_camera = 2131296510;
  
  public static final int iv_triangle = 2131296511;
  
  public static final int iv_triangle_bottom = 2131296512;
  
  public static final int iv_triangle_top = 2131296513;
  
  public static final int iv_video = 2131296514;
  
  public static final int labeled = 2131296515;
  
  public static final int largeLabel = 2131296516;
  
  public static final int layout_aspect_ratio = 2131296517;
  
  public static final int layout_rotate_wheel = 2131296518;
  
  public static final int layout_scale_wheel = 2131296519;
  
  public static final int left = 2131296520;
  
  public static final int left_back = 2131296521;
  
  /**
   * line (2131296522) precedes line1 and line3 because it is their prefix. There is no line2
   * field, so line1 and line3 have adjacent values (2131296523 and 2131296524) rather than values
   * two apart.
   */
  public static final int line = 2131296522;
  
  public static final int line1 = 2131296523;
  
  public static final int line3 = 2131296524;
  
  public static final int linear = 2131296525;
  
  public static final int listMode = 2131296526;
  
  public static final int list_empty_img = 2131296527;
  
  public static final int list_item = 2131296528;
  
  public static final int ll_left = 2131296529;
  
  public static final int ll_loss = 2131296530;
  
  public static final int ll_main = 2131296531;
  
  public static final int ll_toolbar = 2131296532;
  
  public static final int ll_upload_finish = 2131296533;
  
  /**
   * load_more_load_end_view (2131296534) precedes loading (2131296537) because after "load" the
   * underscore (95) sorts below 'i' (105). The three load_more_ names fill the values in between.
   */
  public static final int load_more_load_end_view = 2131296534;
  
  public static final int load_more_load_fail_view = 2131296535;
  
  public static final int load_more_loading_view = 2131296536;
  
  public static final int loading = 2131296537;
  
  public static final int loadingIcon = 2131296538;
  
  public static final int loading_progress = 2131296539;
  
  public static final int loading_text = 2131296540;
  
  public static final int longImg = 2131296541;
  
  public static final int masked = 2131296542;
  
  public static final int media_actions = 2131296543;
  
  public static final int menu_crop = 2131296544;
  
  public static final int menu_loader = 2131296545;
  
  public static final int message = 2131296546;
  
  public static final int middle = 2131296547;
  
  public static final int min = 2131296548;
  
  public static final int mini = 2131296549;
  
  public static final int mixed = 2131296550;
  
  public static final int month = 2131296551;
  
  public static final int mtrl_child_content_container = 2131296552;
  
  public static final int mtrl_internal_children_alpha_tag = 2131296553;
  
  public static final int multiply = 2131296554;
  
  public static final int musicSeekBar = 2131296555;
  
  /**
   * myRecyclerView (2131296556) and my_recyclerview (2131296557) are distinct names with adjacent
   * values, since 'R' (82) < '_' (95). Swapping one for the other in a caller shifts the id it
   * reads by one.
   */
  public static final int myRecyclerView = 2131296556;
  
  public static final int my_recyclerview = 2131296557;
  
  public static final int my_viewpager = 2131296558;
  
  public static final int name_layout = 2131296559;
  
  public static final int name_textview = 2131296560;
  
  public static final int navigation_header_container = 2131296561;
  
  public static final int never = 2131296562;
  
  public static final int none = 2131296563;
  
  public static final int normal = 2131296564;
  
  public static final int notification_background = 2131296565;
  
  public static final int notification_main_column = 2131296566;
  
  public static final int notification_main_column_container = 2131296567;
  
  public static final int off = 2131296568;
  
  public static final int ok_tv = 2131296569;
  
  public static final int on = 2131296570;
  
  /**
   * options1 to options3 take 2131296571 to 2131296573, and optionspicker follows at 2131296574
   * because the digits 48 to 57 sort below 'p' (112).
   */
  public static final int options1 = 2131296571;
  
  public static final int options2 = 2131296572;
  
  public static final int options3 = 2131296573;
  
  public static final int optionspicker = 2131296574;
  
  public static final int outline = 2131296575;
  
  public static final int outmost_container = 2131296576;
  
  public static final int packed = 2131296577;
  
  public static final int parallax = 2131296578;
  
  public static final int parent = 2131296579;
  
  public static final int parentPanel = 2131296580;
  
  public static final int parent_matrix = 2131296581;
  
  public static final int percent = 2131296582;
  
  public static final int picture_id_preview = 2131296583;
  
  public static final int picture_left_back = 2131296584;
  
  public static final int picture_recycler = 2131296585;
  
  public static final int picture_right = 2131296586;
  
  public static final int picture_send = 2131296587;
  
  public static final int picture_title = 2131296588;
  
  public static final int picture_tv_cancel = 2131296589;
  
  public static final int picture_tv_img_num = 2131296590;
  
  public static final int picture_tv_ok = 2131296591;
  
  public static final int picture_tv_photo = 2131296592;
  
  public static final int picture_tv_video = 2131296593;
  
  public static final int pin = 2131296594;
  
  public static final int popLayoutId = 2131296595;
  
  public static final int preview_image = 2131296596;
  
  public static final int preview_pager = 2131296597;
  
  public static final int progressBar = 2131296598;
  
  public static final int progressBar_uploading = 2131296599;
  
  public static final int progress_circular = 2131296600;
  
  public static final int progress_horizontal = 2131296601;
  
  public static final int pushPrograssBar = 2131296602;
  
  public static final int push_notification_bg = 2131296603;
  
  public static final int push_notification_big_icon = 2131296604;
  
  public static final int push_notification_content = 2131296605;
  
  public static final int push_notification_content_one_line = 2131296606;
  
  public static final int push_notification_date = 2131296607;
  
  public static final int push_notification_dot = 2131296608;
  
  public static final int push_notification_layout_lefttop = 2131296609;
  
  public static final int push_notification_small_icon = 2131296610;
  
  /**
   * push_notification_style_1 (2131296611) comes before its four longer _1_ variants because it is
   * their prefix. push_notification_style_default (2131296616) comes after all of them because '1'
   * (49) sorts below 'd' (100).
   */
  public static final int push_notification_style_1 = 2131296611;
  
  public static final int push_notification_style_1_big_icon = 2131296612;
  
  public static final int push_notification_style_1_content = 2131296613;
  
  public static final int push_notification_style_1_date = 2131296614;
  
  public static final int push_notification_style_1_title = 2131296615;
  
  public static final int push_notification_style_default = 2131296616;
  
  public static final int push_notification_sub_title = 2131296617;
  
  public static final int push_notification_title = 2131296618;
  
  public static final int push_root_view = 2131296619;
  
  public static final int radial = 2131296620;
  
  public static final int radio = 2131296621;
  
  public static final int radioGroup = 2131296622;
  
  public static final int recyclerView_loss = 2131296623;
  
  public static final int refreshLayout = 2131296624;
  
  public static final int remote_video_view_container = 2131296625;
  
  public static final int right = 2131296626;
  
  public static final int right_icon = 2131296627;
  
  public static final int right_side = 2131296628;
  
  /**
   * rlAlbum, rlRichpushTitleBar and rlSeekBar (2131296629 to 2131296631) precede rl_bottom
   * (2131296632) because uppercase letters (65 to 90) sort below '_' (95).
   */
  public static final int rlAlbum = 2131296629;
  
  public static final int rlRichpushTitleBar = 2131296630;
  
  public static final int rlSeekBar = 2131296631;
  
  public static final int rl_bottom = 2131296632;
  
  public static final int rl_handle = 2131296633;
  
  public static final int rl_loss = 2131296634;
  
  public static final int rl_right = 2131296635;
  
  public static final int room_name = 2131296636;
  
  public static final int rootView = 2131296637;
  
  public static final int rootViewBg = 2131296638;
  
  public static final int rotate_scroll_wheel = 2131296639;
  
  public static final int rt_car_insurance = 2131296640;
  
  public static final int rt_tuancai = 2131296641;
  
  public static final int rtv_connect_seat = 2131296642;
  
  public static final int rv_gallery = 2131296643;
  
  public static final int rv_topbar = 2131296644;
  
  public static final int save_non_transition_alpha = 2131296645;
  
  public static final int save_overlay_view = 2131296646;
  
  public static final int scale_scroll_wheel = 2131296647;
  
  public static final int screen = 2131296648;
  
  public static final int scroll = 2131296649;
  
  public static final int scrollIndicatorDown = 2131296650;
  
  public static final int scrollIndicatorUp = 2131296651;
  
  public static final int scrollView = 2131296652;
  
  public static final int scroll_layout = 2131296653;
  
  public static final int scrollable = 2131296654;
  
  public static final int search_badge = 2131296655;
  
  public static final int search_bar = 2131296656;
  
  public static final int search_button = 2131296657;
  
  public static final int search_close_btn = 2131296658;
  
  public static final int search_edit_frame = 2131296659;
  
  public static final int search_go_btn = 2131296660;
  
  public static final int search_mag_icon = 2131296661;
  
  public static final int search_plate = 2131296662;
  
  public static final int search_src_text = 2131296663;
  
  public static final int search_voice_btn = 2131296664;
  
  public static final int second = 2131296665;
  
  public static final int select_bar_layout = 2131296666;
  
  public static final int select_dialog_listview = 2131296667;
  
  public static final int selected = 2131296668;
  
  public static final int shortcut = 2131296669;
  
  public static final int showCustom = 2131296670;
  
  public static final int showHome = 2131296671;
  
  public static final int showTitle = 2131296672;
  
  public static final int size_layout = 2131296673;
  
  public static final int smallLabel = 2131296674;
  
  public static final int snackbar_action = 2131296675;
  
  public static final int snackbar_text = 2131296676;
  
  public static final int snap = 2131296677;
  
  public static final int snapMargins = 2131296678;
  
  public static final int spacer = 2131296679;
  
  public static final int spin_kit = 2131296680;
  
  public static final int split_action_bar = 2131296681;
  
  public static final int spread = 2131296682;
  
  public static final int spread_inside = 2131296683;
  
  public static final int src_atop = 2131296684;
  
  public static final int src_in = 2131296685;
  
  public static final int src_over = 2131296686;
  
  public static final int standard = 2131296687;
  
  public static final int start = 2131296688;
  
  /**
   * state_aspect_ratio here and image_view_state_aspect_ratio (2131296477) share a suffix but are
   * unrelated fields with values 212 apart. The same holds for the rotate and scale pairs.
   */
  public static final int state_aspect_ratio = 2131296689;
  
  public static final int state_rotate = 2131296690;
  
  public static final int state_scale = 2131296691;
  
  public static final int status_bar_latest_event_content = 2131296692;
  
  public static final int stretch = 2131296693;
  
  public static final int submenuarrow = 2131296694;
  
  public static final int submit_area = 2131296695;
  
  public static final int successIcon = 2131296696;
  
  public static final int surfaceView = 2131296697;
  
  public static final int sweep = 2131296698;
  
  public static final int tabMode = 2131296699;
  
  public static final int tag_accessibility_actions = 2131296700;
  
  public static final int tag_accessibility_clickable_spans = 2131296701;
  
  public static final int tag_accessibility_heading = 2131296702;
  
  public static final int tag_accessibility_pane_title = 2131296703;
  
  public static final int tag_screen_reader_focusable = 2131296704;
  
  public static final int tag_transition_group = 2131296705;
  
  public static final int tag_unhandled_key_event_manager = 2131296706;
  
  public static final int tag_unhandled_key_listeners = 2131296707;
  
  /**
   * text (2131296708) is followed by text2, then the textS names, then text_ names, then
   * textinput_counter (2131296717), textureView (2131296720) and textview_area (2131296721). One
   * prefix thus spreads over digit, uppercase, underscore and lowercase in that order.
   */
  public static final int text = 2131296708;
  
  public static final int text2 = 2131296709;
  
  public static final int textSpacerNoButtons = 2131296710;
  
  public static final int textSpacerNoTitle = 2131296711;
  
  public static final int textStart = 2131296712;
  
  public static final int text_input_password_toggle = 2131296713;
  
  public static final int text_view_crop = 2131296714;
  
  public static final int text_view_rotate = 2131296715;
  
  public static final int text_view_scale = 2131296716;
  
  public static final int textinput_counter = 2131296717;
  
  public static final int textinput_error = 2131296718;
  
  public static final int textinput_helper_text = 2131296719;
  
  public static final int textureView = 2131296720;
  
  public static final int textview_area = 2131296721;
  
  public static final int textview_carnum = 2131296722;
  
  public static final int textview_gps = 2131296723;
  
  public static final int textview_name = 2131296724;
  
  public static final int textview_regino = 2131296725;
  
  public static final int textview_signal = 2131296726;
  
  public static final int textview_time = 2131296727;
  
  public static final int third_app_dl_progress_text = 2131296728;
  
  public static final int third_app_dl_progressbar = 2131296729;
  
  public static final int third_app_warn_text = 2131296730;
  
  public static final int time = 2131296731;
  
  public static final int timepicker = 2131296732;
  
  /**
   * title (2131296733), title_tv (2131296738), tvTitle (2131296753) and tv_title (2131296792) are
   * four separate fields with four different values. Similar-looking names here never share a
   * value.
   */
  public static final int title = 2131296733;
  
  public static final int titleDividerNoCustom = 2131296734;
  
  public static final int titleViewBg = 2131296735;
  
  public static final int title_notice_tv = 2131296736;
  
  public static final int title_template = 2131296737;
  
  public static final int title_tv = 2131296738;
  
  public static final int toolbar = 2131296739;
  
  public static final int toolbar_title = 2131296740;
  
  public static final int top = 2131296741;
  
  public static final int topPanel = 2131296742;
  
  public static final int top_line = 2131296743;
  
  public static final int touch_outside = 2131296744;
  
  public static final int transition_current_scene = 2131296745;
  
  public static final int transition_layout_save = 2131296746;
  
  public static final int transition_position = 2131296747;
  
  public static final int transition_scene_layoutid_cache = 2131296748;
  
  public static final int transition_transform = 2131296749;
  
  /**
   * Every tv name followed directly by an uppercase letter, from tvCamera (2131296750) to tvTitle
   * (2131296753), precedes every tv_ name, because uppercase letters sort below the underscore.
   */
  public static final int tvCamera = 2131296750;
  
  public static final int tvCheck = 2131296751;
  
  public static final int tvRichpushTitle = 2131296752;
  
  public static final int tvTitle = 2131296753;
  
  /**
   * tv_PlayPause (2131296754), tv_Quit and tv_Stop come before tv_accept (2131296757) because
   * uppercase letters after "tv_" sort below any lowercase letter. So this block is not in
   * case-insensitive alphabetical order.
   */
  public static final int tv_PlayPause = 2131296754;
  
  public static final int tv_Quit = 2131296755;
  
  public static final int tv_Stop = 2131296756;
  
  public static final int tv_accept = 2131296757;
  
  public static final int tv_cancel_btn = 2131296758;
  
  public static final int tv_case_name = 2131296759;
  
  public static final int tv_case_state = 2131296760;
  
  public static final int tv_confirm = 2131296761;
  
  public static final int tv_connect_kefu = 2131296762;
  
  public static final int tv_content = 2131296763;
  
  public static final int tv_count_down = 2131296764;
  
  public static final int tv_duration = 2131296765;
  
  public static final int tv_empty = 2131296766;
  
  public static final int tv_expand = 2131296767;
  
  public static final int tv_folder_name = 2131296768;
  
  public static final int tv_gif = 2131296769;
  
  public static final int tv_hit_content = 2131296770;
  
  public static final int tv_img_num = 2131296771;
  
  public static final int tv_isGif = 2131296772;
  
  public static final int tv_kefu_info = 2131296773;
  
  public static final int tv_logout = 2131296774;
  
  public static final int tv_long_chart = 2131296775;
  
  public static final int tv_loss_name = 2131296776;
  
  public static final int tv_more_fun = 2131296777;
  
  public static final int tv_musicStatus = 2131296778;
  
  public static final int tv_musicTime = 2131296779;
  
  public static final int tv_musicTotal = 2131296780;
  
  public static final int tv_need_tips = 2131296781;
  
  public static final int tv_ok = 2131296782;
  
  public static final int tv_prompt = 2131296783;
  
  public static final int tv_red_dot = 2131296784;
  
  public static final int tv_refuse = 2131296785;
  
  public static final int tv_region = 2131296786;
  
  public static final int tv_right = 2131296787;
  
  public static final int tv_selected = 2131296788;
  
  public static final int tv_send_tips = 2131296789;
  
  public static final int tv_sign = 2131296790;
  
  public static final int tv_sum_loss = 2131296791;
  
  public static final int tv_title = 2131296792;
  
  public static final int tv_toolbar_line = 2131296793;
  
  public static final int tv_tuancai_type = 2131296794;
  
  public static final int tv_upload_btn = 2131296795;
  
  public static final int tv_upload_certificate = 2131296796;
  
  public static final int tv_upload_state = 2131296797;
  
  public static final int tv_upload_tips = 2131296798;
  
  public static final int tv_version = 2131296799;
  
  public static final int tv_video_record_warn = 2131296800;
  
  /**
   * ucrop (2131296801) is the prefix of ucrop_frame and ucrop_photobox, so it takes the lowest of
   * the three consecutive values. Within the pair, 'f' sorts below 'p'.
   */
  public static final int ucrop = 2131296801;
  
  public static final int ucrop_frame = 2131296802;
  
  public static final int ucrop_photobox = 2131296803;
  
  public static final int unchecked = 2131296804;
  
  public static final int uniform = 2131296805;
  
  public static final int unlabeled = 2131296806;
  
  public static final int up = 2131296807;
  
  public static final int useLogo = 2131296808;
  
  public static final int version_layout = 2131296809;
  
  public static final int version_textview = 2131296810;
  
  public static final int video = 2131296811;
  
  public static final int video_line = 2131296812;
  
  public static final int video_play_preview = 2131296813;
  
  public static final int video_view = 2131296814;
  
  public static final int viewBorder = 2131296815;
  
  public static final int view_offset_helper = 2131296816;
  
  public static final int view_overlay = 2131296817;
  
  public static final int visible = 2131296818;
  
  public static final int visible_removing_fragment_view_tag = 2131296819;
  
  public static final int withText = 2131296820;
  
  /**
   * wrap (2131296821) precedes wrap_content (2131296822) because it is the prefix.
   * wrapper_controls follows at 2131296823 because after "wrap" the underscore (95) sorts below
   * 'p' (112).
   */
  public static final int wrap = 2131296821;
  
  public static final int wrap_content = 2131296822;
  
  public static final int wrapper_controls = 2131296823;
  
  public static final int wrapper_reset_rotate = 2131296824;
  
  public static final int wrapper_rotate_by_angle = 2131296825;
  
  public static final int wrapper_states = 2131296826;
  
  public static final int wvPopwin = 2131296827;
  
  public static final int xTablayout = 2131296828;
  
  /**
   * Last value of the run. The span from 2131296256 to 2131296829 inclusive holds 574 values, one
   * per declared field. All of them are well inside the positive int range, so none is 0 or
   * negative, and a caller that uses 0 or -1 to mean "no id" cannot confuse that marker with any
   * of them.
   */
  public static final int year = 2131296829;
  
  /**
   * Declaring this private constructor stops the compiler from adding a public default one, so no
   * code outside the class can create an instance. None is needed, because every member is static.
   */
  private R$id() {}
}
