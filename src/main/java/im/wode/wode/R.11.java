package im.wode.wode;

/** 
 * 类功能:  访问项目中所有资源的索引表  
 */
public final class R {

	public static final class dimen {
		public static final int px_to_dip_713 = 2131165910;
		public static final int px_to_dip_714 = 2131165911;
		public static final int px_to_dip_715 = 2131165912;
		public static final int px_to_dip_716 = 2131165913;
		public static final int px_to_dip_717 = 2131165914;
		public static final int px_to_dip_718 = 2131165915;
		public static final int px_to_dip_719 = 2131165916;
		public static final int px_to_dip_72 = 2131165917;
		public static final int px_to_dip_720 = 2131165918;
		public static final int px_to_dip_721 = 2131165919;
		public static final int px_to_dip_722 = 2131165920;
		public static final int px_to_dip_723 = 2131165921;
		public static final int px_to_dip_724 = 2131165922;
		public static final int px_to_dip_725 = 2131165923;
		public static final int px_to_dip_726 = 2131165924;
		public static final int px_to_dip_727 = 2131165925;
		public static final int px_to_dip_728 = 2131165926;
		public static final int px_to_dip_729 = 2131165927;
		public static final int px_to_dip_73 = 2131165928;
		public static final int px_to_dip_730 = 2131165929;
		public static final int px_to_dip_731 = 2131165930;
		public static final int px_to_dip_732 = 2131165931;
		public static final int px_to_dip_733 = 2131165932;
		public static final int px_to_dip_734 = 2131165933;
		public static final int px_to_dip_735 = 2131165934;
		public static final int px_to_dip_736 = 2131165935;
		public static final int px_to_dip_737 = 2131165936;
		public static final int px_to_dip_738 = 2131165937;
		public static final int px_to_dip_739 = 2131165938;
		public static final int px_to_dip_74 = 2131165939;
		public static final int px_to_dip_740 = 2131165940;
		public static final int px_to_dip_741 = 2131165941;
		public static final int px_to_dip_742 = 2131165942;
		public static final int px_to_dip_743 = 2131165943;
		public static final int px_to_dip_744 = 2131165944;
		public static final int px_to_dip_745 = 2131165945;
		public static final int px_to_dip_746 = 2131165946;
		public static final int px_to_dip_747 = 2131165947;
		public static final int px_to_dip_748 = 2131165948;
		public static final int px_to_dip_749 = 2131165949;
		public static final int px_to_dip_75 = 2131165950;
		public static final int px_to_dip_750 = 2131165951;
		public static final int px_to_dip_751 = 2131165952;
		public static final int px_to_dip_752 = 2131165953;
		public static final int px_to_dip_753 = 2131165954;
		public static final int px_to_dip_754 = 2131165955;
		public static final int px_to_dip_755 = 2131165956;
		public static final int px_to_dip_756 = 2131165957;
		public static final int px_to_dip_757 = 2131165958;
		public static final int px_to_dip_758 = 2131165959;
		public static final int px_to_dip_759 = 2131165960;
		public static final int px_to_dip_76 = 2131165961;
		public static final int px_to_dip_760 = 2131165962;
		public static final int px_to_dip_761 = 2131165963;
		public static final int px_to_dip_762 = 2131165964;
		public static final int px_to_dip_763 = 2131165965;
		public static final int px_to_dip_764 = 2131165966;
		public static final int px_to_dip_765 = 2131165967;
		public static final int px_to_dip_766 = 2131165968;
		public static final int px_to_dip_767 = 2131165969;
		public static final int px_to_dip_768 = 2131165970;
		public static final int px_to_dip_769 = 2131165971;
		public static final int px_to_dip_77 = 2131165972;
		public static final int px_to_dip_770 = 2131165973;
		public static final int px_to_dip_771 = 2131165974;
		public static final int px_to_dip_772 = 2131165975;
		public static final int px_to_dip_773 = 2131165976;
		public static final int px_to_dip_774 = 2131165977;
		public static final int px_to_dip_775 = 2131165978;
		public static final int px_to_dip_776 = 2131165979;
		public static final int px_to_dip_777 = 2131165980;
		public static final int px_to_dip_778 = 2131165981;
		public static final int px_to_dip_779 = 2131165982;
		public static final int px_to_dip_78 = 2131165983;
		public static final int px_to_dip_780 = 2131165984;
		public static final int px_to_dip_781 = 2131165985;
		public static final int px_to_dip_782 = 2131165986;
		public static final int px_to_dip_783 = 2131165987;
		public static final int px_to_dip_784 = 2131165988;
		public static final int px_to_dip_785 = 2131165989;
		public static final int px_to_dip_786 = 2131165990;
		public static final int px_to_dip_787 = 2131165991;
		public static final int px_to_dip_788 = 2131165992;
		public static final int px_to_dip_789 = 2131165993;
		public static final int px_to_dip_79 = 2131165994;
		public static final int px_to_dip_790 = 2131165995;
		public static final int px_to_dip_791 = 2131165996;
		public static final int px_to_dip_792 = 2131165997;
		public static final int px_to_dip_793 = 2131165998;
		public static final int px_to_dip_794 = 2131165999;
		public static final int px_to_dip_795 = 2131166000;
		public static final int px_to_dip_796 = 2131166001;
		public static final int px_to_dip_797 = 2131166002;
		public static final int px_to_dip_798 = 2131166003;
		public static final int px_to_dip_799 = 2131166004;
		public static final int px_to_dip_8 = 2131166005;
		public static final int px_to_dip_80 = 2131166006;
		public static final int px_to_dip_800 = 2131166007;
		public static final int px_to_dip_801 = 2131166008;
		public static final int px_to_dip_802 = 2131166009;
		public static final int px_to_dip_803 = 2131166010;
		public static final int px_to_dip_804 = 2131166011;
		public static final int px_to_dip_805 = 2131166012;
		public static final int px_to_dip_806 = 2131166013;
		public static final int px_to_dip_807 = 2131166014;
		public static final int px_to_dip_808 = 2131166015;
		public static final int px_to_dip_809 = 2131166016;
		public static final int px_to_dip_81 = 2131166017;
		public static final int px_to_dip_810 = 2131166018;
		public static final int px_to_dip_811 = 2131166019;
		public static final int px_to_dip_812 = 2131166020;
		public static final int px_to_dip_813 = 2131166021;
		public static final int px_to_dip_814 = 2131166022;
		public static final int px_to_dip_815 = 2131166023;
		public static final int px_to_dip_816 = 2131166024;
		public static final int px_to_dip_817 = 2131166025;
		public static final int px_to_dip_818 = 2131166026;
		public static final int px_to_dip_819 = 2131166027;
		public static final int px_to_dip_82 = 2131166028;
		public static final int px_to_dip_820 = 2131166029;
		public static final int px_to_dip_821 = 2131166030;
		public static final int px_to_dip_822 = 2131166031;
		public static final int px_to_dip_823 = 2131166032;
		public static final int px_to_dip_824 = 2131166033;
		public static final int px_to_dip_825 = 2131166034;
		public static final int px_to_dip_826 = 2131166035;
		public static final int px_to_dip_827 = 2131166036;
		public static final int px_to_dip_828 = 2131166037;
		public static final int px_to_dip_829 = 2131166038;
		public static final int px_to_dip_83 = 2131166039;
		public static final int px_to_dip_830 = 2131166040;
		public static final int px_to_dip_831 = 2131166041;
		public static final int px_to_dip_832 = 2131166042;
		public static final int px_to_dip_833 = 2131166043;
		public static final int px_to_dip_834 = 2131166044;
		public static final int px_to_dip_835 = 2131166045;
		public static final int px_to_dip_836 = 2131166046;
		public static final int px_to_dip_837 = 2131166047;
		public static final int px_to_dip_838 = 2131166048;
		public static final int px_to_dip_839 = 2131166049;
		public static final int px_to_dip_84 = 2131166050;
		public static final int px_to_dip_840 = 2131166051;
		public static final int px_to_dip_841 = 2131166052;
		public static final int px_to_dip_842 = 2131166053;
		public static final int px_to_dip_843 = 2131166054;
		public static final int px_to_dip_844 = 2131166055;
		public static final int px_to_dip_845 = 2131166056;
		public static final int px_to_dip_846 = 2131166057;
		public static final int px_to_dip_847 = 2131166058;
		public static final int px_to_dip_848 = 2131166059;
		public static final int px_to_dip_849 = 2131166060;
		public static final int px_to_dip_85 = 2131166061;
		public static final int px_to_dip_86 = 2131166062;
		public static final int px_to_dip_87 = 2131166063;
		public static final int px_to_dip_88 = 2131166064;
		public static final int px_to_dip_89 = 2131166065;
		public static final int px_to_dip_9 = 2131166066;
		public static final int px_to_dip_90 = 2131166067;
		public static final int px_to_dip_91 = 2131166068;
		public static final int px_to_dip_92 = 2131166069;
		public static final int px_to_dip_93 = 2131166070;
		public static final int px_to_dip_94 = 2131166071;
		public static final int px_to_dip_95 = 2131166072;
		public static final int px_to_dip_96 = 2131166073;
		public static final int px_to_dip_97 = 2131166074;
		public static final int px_to_dip_98 = 2131166075;
		public static final int px_to_dip_99 = 2131166076;
		public static final int px_to_sp_18 = 2131166077;
		public static final int px_to_sp_21 = 2131166078;
		public static final int px_to_sp_22 = 2131166079;
		public static final int px_to_sp_23 = 2131166080;
		public static final int px_to_sp_24 = 2131166081;
		public static final int px_to_sp_26 = 2131166082;
		public static final int quickpostSlidingMenuOffset = 2131166083;
		public static final int rc_rich_text_icon_margin = 2131165185;
		public static final int settingItemArrowMarginRight = 2131166084;
		public static final int settingItemTextMarginLeft = 2131166085;
		public static final int settingItemTopAndBottomPadding = 2131166086;
		public static final int settingTextSize = 2131166087;
		public static final int shadowWidth = 2131166088;
		public static final int sharePaddingMargin = 2131166089;
		public static final int shareTextSize = 2131166090;
		public static final int slidingmenu_offset = 2131166091;
		public static final int system_msg = 2131166092;
		public static final int text_form = 2131166093;
		public static final int text_mainpage_tab = 2131166094;
		public static final int text_resend = 2131166095;
		public static final int text_small = 2131166096;
		public static final int text_smallest = 2131166097;
		public static final int text_tips = 2131166098;
		public static final int text_titlebar = 2131166099;
		public static final int titleBarHeight = 2131166100;
		public static final int userInfoItemTextSize = 2131166101;
		public static final int userinfo_tabbtn = 2131166102;
		public static final int userinfo_textMarginTop = 2131166103;
	}

	public static final class color {
		public static final int black = 2131361792;
		public static final int blue = 2131361793;
		public static final int collectionDeleteBtnGray = 2131361794;
		public static final int collectionDeleteBtnRed = 2131361795;
		public static final int com_sina_weibo_sdk_blue = 2131361796;
		public static final int com_sina_weibo_sdk_loginview_text_color = 2131361797;
		public static final int comm_page_bg = 2131361798;
		public static final int comm_white = 2131361799;
		public static final int comment_emoji_bg_gray = 2131361800;
		public static final int default_circle_indicator_fill_color = 2131361801;
		public static final int default_circle_indicator_page_color = 2131361802;
		public static final int default_circle_indicator_stroke_color = 2131361803;
		public static final int default_line_indicator_selected_color = 2131361804;
		public static final int default_line_indicator_unselected_color = 2131361805;
		public static final int default_title_indicator_footer_color = 2131361806;
		public static final int default_title_indicator_selected_color = 2131361807;
		public static final int default_title_indicator_text_color = 2131361808;
		public static final int default_underline_indicator_selected_color = 2131361809;
		public static final int dialog_conversation_line_color = 2131361810;
		public static final int divide_color = 2131361811;
		public static final int friendBG = 2131361812;
		public static final int gray = 2131361813;
		public static final int gray_form_title = 2131361814;
		public static final int gray_hint = 2131361815;
		public static final int green = 2131361816;
		public static final int horizontal_divider = 2131361817;
		public static final int horizontal_vertical = 2131361818;
		public static final int item_function_list_divider = 2131361819;
		public static final int orange = 2131361820;
		public static final int orange_p = 2131361821;
		public static final int orange_text = 2131361822;
		public static final int rc_bg_highlight = 2131361823;
		public static final int rc_bg_toolbar = 2131361824;
		public static final int rc_bottom_toolbar_bg = 2131361825;
		public static final int rc_btn_submit = 2131361826;
		public static final int rc_item_conversation_recevier_color = 2131361827;
		public static final int rc_item_conversation_send_color = 2131361828;
		public static final int rc_list_item_hover_color = 2131361829;
		public static final int rc_list_item_istop_bg_color = 2131361830;
		public static final int rc_list_item_normal_color = 2131361831;
		public static final int rc_message_bar_control_color = 2131361832;
		public static final int rc_message_bar_edit_color = 2131361833;
		public static final int rc_rich_add_bg_color = 2131361834;
		public static final int rc_rich_image_bg_color = 2131361835;
		public static final int rc_rich_location_bg_color = 2131361836;
		public static final int rc_rich_take_photo_bg_color = 2131361837;
		public static final int rc_rich_voice_bg_color = 2131361838;
		public static final int rc_text_color_primary = 2131361839;
		public static final int rc_text_color_primary_inverse = 2131361840;
		public static final int rc_text_color_secondary = 2131361841;
		public static final int rc_text_color_secondary_inverse = 2131361842;
		public static final int rc_text_color_select_btn_disable = 2131361843;
		public static final int rc_text_color_tertiary = 2131361844;
		public static final int rc_text_color_tertiary_inverse = 2131361845;
		public static final int rc_text_color_warning = 2131361846;
		public static final int rc_title_bg = 2131361847;
		public static final int recycler_bg = 2131361848;
		public static final int red = 2131361849;
		public static final int text_blue = 2131361850;
		public static final int text_gray_1 = 2131361851;
		public static final int text_gray_2 = 2131361852;
		public static final int text_gray_3 = 2131361853;
		public static final int text_hint = 2131361854;
		public static final int text_titlebar = 2131361855;
		public static final int title_bg = 2131361856;
		public static final int titlebar_bg = 2131361857;
		public static final int titlebar_text = 2131361858;
		public static final int transparent = 2131361859;
		public static final int welcome_onrange = 2131361860;
		public static final int white = 2131361861;
		public static final int rc_list_item_selector = 2131361862;
		public static final int rc_switch_text_selector = 2131361863;
	}

	public static final class bool {
		public static final int default_circle_indicator_centered = 2131296256;

		public static final int default_circle_indicator_snap = 2131296257;

		public static final int default_line_indicator_centered = 2131296258;

		public static final int default_title_indicator_selected_bold = 2131296259;

		public static final int default_underline_indicator_fades = 2131296260;
	}

	public static final class attr {
		public static final int anchorPoint = 2130772051;

		public static final int behindOffset = 2130772033;

		public static final int behindScrollScale = 2130772035;

		public static final int behindWidth = 2130772034;

		public static final int border_color = 2130771975;

		public static final int border_width = 2130771974;

		public static final int centered_ = 2130771968;

		public static final int clipPadding = 2130772072;

		public static final int coverView = 2130771981;

		public static final int defDrawable = 2130771973;

		public static final int dragView = 2130772049;

		public static final int emojiconAlignment = 2130771985;

		public static final int emojiconSize = 2130771984;

		public static final int emojiconTextLength = 2130771987;

		public static final int emojiconTextStart = 2130771986;

		public static final int emojiconUseSystemDefault = 2130771988;

		public static final int fadeColor = 2130772047;

		public static final int fadeDegree = 2130772041;

		public static final int fadeDelay = 2130772084;

		public static final int fadeEnabled = 2130772040;

		public static final int fadeLength = 2130772085;

		public static final int fades = 2130772083;

		public static final int fillColor = 2130771976;

		public static final int flingVelocity = 2130772048;

		public static final int footerColor = 2130772073;

		public static final int footerIndicatorHeight = 2130772076;

		public static final int footerIndicatorStyle = 2130772075;

		public static final int footerIndicatorUnderlinePadding = 2130772077;

		public static final int footerLineHeight = 2130772074;

		public static final int footerPadding = 2130772078;

		public static final int gapWidth = 2130771990;

		public static final int hold_adjust_type = 2130772004;

		public static final int initialState = 2130772052;

		public static final int layoutManager = 2130772024;

		public static final int linePosition = 2130772079;

		public static final int lineWidth = 2130771989;

		public static final int mode = 2130772030;

		public static final int orientation = 2130772068;

		public static final int overlay = 2130772050;

		public static final int pageColor = 2130771977;

		public static final int panelHeight = 2130772044;

		public static final int paralaxOffset = 2130772046;

		public static final int pinned_item = 2130772070;

		public static final int pinned_item_array = 2130772071;

		public static final int pinned_view = 2130772069;

		public static final int pstsDividerColor = 2130771993;

		public static final int pstsDividerPadding = 2130771996;

		public static final int pstsIndicatorColor = 2130771991;

		public static final int pstsIndicatorHeight = 2130771994;

		public static final int pstsScrollOffset = 2130771998;

		public static final int pstsShouldExpand = 2130772000;

		public static final int pstsTabBackground = 2130771999;

		public static final int pstsTabPaddingLeftRight = 2130771997;

		public static final int pstsTextAllCaps = 2130772001;

		public static final int pstsUnderlineColor = 2130771992;

		public static final int pstsUnderlineHeight = 2130771995;

		public static final int ptrAdapterViewBackground = 2130772021;

		public static final int ptrAnimationStyle = 2130772017;

		public static final int ptrDrawable = 2130772011;

		public static final int ptrDrawableBottom = 2130772023;

		public static final int ptrDrawableEnd = 2130772013;

		public static final int ptrDrawableStart = 2130772012;

		public static final int ptrDrawableTop = 2130772022;

		public static final int ptrHeaderBackground = 2130772006;

		public static final int ptrHeaderSubTextColor = 2130772008;

		public static final int ptrHeaderTextAppearance = 2130772015;

		public static final int ptrHeaderTextColor = 2130772007;

		public static final int ptrListViewExtrasEnabled = 2130772019;

		public static final int ptrMode = 2130772009;

		public static final int ptrOverScroll = 2130772014;

		public static final int ptrRefreshableViewBackground = 2130772005;

		public static final int ptrRotateDrawableWhilePulling = 2130772020;

		public static final int ptrScrollingWhileRefreshingEnabled = 2130772018;

		public static final int ptrShowIndicator = 2130772010;

		public static final int ptrSubHeaderTextAppearance = 2130772016;

		public static final int pull_limit = 2130772002;

		public static final int radius_ = 2130771978;

		public static final int reverseLayout = 2130772026;

		public static final int roundHeight = 2130772029;

		public static final int roundWidth = 2130772028;

		public static final int selectedBold = 2130772080;

		public static final int selectedColor_ = 2130771969;

		public static final int selectorDrawable = 2130772043;

		public static final int selectorEnabled = 2130772042;

		public static final int shadowDrawable = 2130772038;

		public static final int shadowHeight = 2130772045;

		public static final int shadowWidth = 2130772039;

		public static final int shape = 2130771972;

		public static final int slipButtonBG = 2130772053;

		public static final int slipButtonOff = 2130772054;

		public static final int slipButtonOn = 2130772055;

		public static final int snap = 2130771979;

		public static final int spanCount = 2130772025;

		public static final int stackFromEnd = 2130772027;

		public static final int strokeColor = 2130771980;

		public static final int strokeWidth_ = 2130771970;

		public static final int support_over = 2130772003;

		public static final int swipeActionLeft = 2130772064;

		public static final int swipeActionRight = 2130772065;

		public static final int swipeAnimationTime = 2130772057;

		public static final int swipeBackView = 2130772062;

		public static final int swipeCloseAllItemsWhenMoveList = 2130772060;

		public static final int swipeDrawableChecked = 2130772066;

		public static final int swipeDrawableUnchecked = 2130772067;

		public static final int swipeFrontView = 2130772061;

		public static final int swipeMode = 2130772063;

		public static final int swipeOffsetLeft = 2130772058;

		public static final int swipeOffsetRight = 2130772059;

		public static final int swipeOpenOnLongPress = 2130772056;

		public static final int titlePadding = 2130772081;

		public static final int topPadding = 2130772082;

		public static final int touchModeAbove = 2130772036;

		public static final int touchModeBehind = 2130772037;

		public static final int triggerLimit = 2130771983;

		public static final int triggerView = 2130771982;

		public static final int unselectedColor_ = 2130771971;

		public static final int viewAbove = 2130772031;

		public static final int viewBehind = 2130772032;

		public static final int vpiCirclePageIndicatorStyle = 2130772086;

		public static final int vpiIconPageIndicatorStyle = 2130772087;

		public static final int vpiLinePageIndicatorStyle = 2130772088;

		public static final int vpiTabPageIndicatorStyle = 2130772090;

		public static final int vpiTitlePageIndicatorStyle = 2130772089;

		public static final int vpiUnderlinePageIndicatorStyle = 2130772091;
	}

	public static final class array {
		public static final int dummy_items = 2131230720;
		public static final int editArray = 2131230721;
		public static final int function_list = 2131230722;
		public static final int rc_emoji_array = 2131230723;
		public static final int rc_emoji_code = 2131230724;
		public static final int rc_emoji_int = 2131230725;
		public static final int rc_search_letters = 2131230726;
		public static final int settingArray = 2131230727;
	}

	public static final class anim {
		public static final int anim_circle_128 = 2130968576;
		public static final int anim_circle_orange = 2130968577;
		public static final int fade_in = 2130968578;
		public static final int fade_out = 2130968579;
		public static final int hold = 2130968580;
		public static final int hold_2 = 2130968581;
		public static final int loading = 2130968582;
		public static final int photo_dialog_in_anim = 2130968583;
		public static final int photo_dialog_out_anim = 2130968584;
		public static final int photo_fade_ins = 2130968585;
		public static final int photo_hold = 2130968586;
		public static final int photo_push_bottom_in = 2130968587;
		public static final int photo_push_bottom_in_2 = 2130968588;
		public static final int photo_push_up_out = 2130968589;
		public static final int photo_scale_big = 2130968590;
		public static final int photo_scale_normal = 2130968591;
		public static final int push_bottom_in = 2130968592;
		public static final int push_bottom_out = 2130968593;
		public static final int slide_in_from_bottom = 2130968594;
		public static final int slide_in_from_top = 2130968595;
		public static final int slide_left_in = 2130968596;
		public static final int slide_left_out = 2130968597;
		public static final int slide_out_to_bottom = 2130968598;
		public static final int slide_out_to_top = 2130968599;
		public static final int slide_right_in = 2130968600;
		public static final int slide_right_out = 2130968601;
		public static final int splash_set = 2130968602;
	}
}
