/*
 * Maps a locale string such as "en_US" to a numeric language code kept as a decimal string, from
 * "0" to "79". transitionLanguage compares its argument with a fixed list of locale strings and
 * returns the constant of the matching branch, or HPNS_LANG_DEFAULT when none matches. The class
 * holds no state, so the same input always gives the same code.
 */
package com.torlazo.hpe.util;

public class HpnsLanguageMap {

	/**
	 * Returned by transitionLanguage for every input with no matching branch, for example "en",
	 * "EN_us" or ""; no listed locale maps to it.
	 */
	public static final String HPNS_LANG_DEFAULT        = "0";
	/**
	 * Codes are consecutive decimal strings, each distinct, so a returned code names one constant;
	 * compare them as strings with equals, since lexically "10" sorts before "2".
	 */
	public static final String HPNS_LANG_ENGLISH        = "1";
	/**
	 * Traditional and simplified Chinese are told apart by region: "zh_TW" gives "2" and "zh_CN"
	 * gives "3".
	 */
	public static final String HPNS_LANG_TR_CHINESE     = "2";
	public static final String HPNS_LANG_SM_CHINESE     = "3";
	public static final String HPNS_LANG_THAI           = "4";
	public static final String HPNS_LANG_SPANISH        = "5";
	public static final String HPNS_LANG_FRENCH         = "6";
	public static final String HPNS_LANG_GERMAN         = "7";
	public static final String HPNS_LANG_RUSSIAN        = "8";
	public static final String HPNS_LANG_ITALIAN        = "9";
	public static final String HPNS_LANG_ARABIC         = "10";
	public static final String HPNS_LANG_PORTUGUESE     = "11";
	public static final String HPNS_LANG_TURKISH        = "12";
	public static final String HPNS_LANG_VIETNAMESE     = "13";
	public static final String HPNS_LANG_INDONESIAN     = "14";
	public static final String HPNS_LANG_MALAY          = "15";
	public static final String HPNS_LANG_HINDI          = "16";
	public static final String HPNS_LANG_DANISH         = "17";
	public static final String HPNS_LANG_CZECH          = "18";
	public static final String HPNS_LANG_POLISH         = "19";
	public static final String HPNS_LANG_HUNGARIAN      = "20";
	public static final String HPNS_LANG_FINNISH        = "21";
	public static final String HPNS_LANG_NORWEGIAN      = "22";
	public static final String HPNS_LANG_SLOVAK         = "23";
	public static final String HPNS_LANG_DUTCH          = "24";
	public static final String HPNS_LANG_SWEDISH        = "25";
	public static final String HPNS_LANG_CROATIAN       = "26";
	public static final String HPNS_LANG_ROMANIAN       = "27";
	public static final String HPNS_LANG_SLOVENIAN      = "28";
	public static final String HPNS_LANG_GREEK          = "29";
	public static final String HPNS_LANG_HEBREW         = "30";
	public static final String HPNS_LANG_BULGARIAN      = "31";
	public static final String HPNS_LANG_MARATHI        = "32";
	public static final String HPNS_LANG_PERSIAN        = "33";
	public static final String HPNS_LANG_URDU           = "34";
	public static final String HPNS_LANG_TAMIL          = "35";
	public static final String HPNS_LANG_BENGALI        = "36";
	public static final String HPNS_LANG_PUNJABI        = "37";
	public static final String HPNS_LANG_TELUGU         = "38";
	public static final String HPNS_LANG_UKRAINIAN      = "39";
	public static final String HPNS_LANG_GUJARATI       = "40";
	public static final String HPNS_LANG_KANNADA        = "41";
	public static final String HPNS_LANG_ZULU           = "42";
	public static final String HPNS_LANG_XHOSA          = "43";
	public static final String HPNS_LANG_SWAHILI        = "44";
	public static final String HPNS_LANG_AFRIKAANS      = "45";
	public static final String HPNS_LANG_LITHUANIAN     = "46";
	public static final String HPNS_LANG_LATVIAN        = "47";
	public static final String HPNS_LANG_ESTONIAN       = "48";
	public static final String HPNS_LANG_ARMENIAN       = "49";
	public static final String HPNS_LANG_GEORGIAN       = "50";
	public static final String HPNS_LANG_MOLDOVAN       = "51";
	public static final String HPNS_LANG_MALAYALAM      = "52";
	public static final String HPNS_LANG_ORIYA          = "53";
	public static final String HPNS_LANG_ALBANIAN       = "54";
	public static final String HPNS_LANG_ASSAMESE       = "55";
	public static final String HPNS_LANG_AZERBAIJANI    = "56";
	/**
	 * A third Chinese variant, reached only by "zh_HK".
	 */
	public static final String HPNS_LANG_HK_CHINESE     = "57";
	public static final String HPNS_LANG_CATALAN        = "58";
	/**
	 * Reached only by "fr_CA"; "fr_FR" gives "6", and any other French region, such as "fr_BE",
	 * gives "0".
	 */
	public static final String HPNS_LANG_CA_FRENCH      = "59";
	public static final String HPNS_LANG_ICELANDIC      = "60";
	/**
	 * Reached only by "es_SA"; "es_ES" gives "5".
	 */
	public static final String HPNS_LANG_SA_SPANISH     = "61";
	public static final String HPNS_LANG_MACEDONIAN     = "62";
	public static final String HPNS_LANG_SA_PORTUGUESE  = "63";
	public static final String HPNS_LANG_SERBIAN        = "64";
	public static final String HPNS_LANG_SESOTHO        = "65";
	public static final String HPNS_LANG_TAGALOG        = "66";
	/**
	 * Reached by "en_GB"; "en_US" gives "1", and any other English region falls to "0".
	 */
	public static final String HPNS_LANG_UK_ENGLISH     = "67";
	public static final String HPNS_LANG_HAUSA          = "68";
	public static final String HPNS_LANG_YORUBA         = "69";
	public static final String HPNS_LANG_KAZAK          = "70";
	public static final String HPNS_LANG_BASQUE         = "71";
	public static final String HPNS_LANG_FILIPINO       = "72";
	public static final String HPNS_LANG_GALICIAN       = "73";
	public static final String HPNS_LANG_IGBO           = "74"; 
	public static final String HPNS_LANG_IRISH          = "75";
	public static final String HPNS_LANG_MYANMAR        = "76";
	public static final String HPNS_LANG_LAO            = "77";
	public static final String HPNS_LANG_KHMER          = "78";
	/**
	 * Returned for both "ko_KR" and the bare "ko".
	 */
	public static final String HPNS_LANG_KOREAN         = "79";

	/**
	 * Walks an if-else chain of case-sensitive exact comparisons, so "en_US" returns "1" while
	 * "en-US", "en_us" or "en_US " return "0". Each listed locale string appears in only one
	 * branch, so the order of the branches does not change the result. Korean is the only language
	 * reached by two inputs, and every returned value is one of the constants above. Callers that
	 * build the argument from a locale must use the underscore form shown in the branches.
	 */
	public static String transitionLanguage(String defaultLanguage) {
		// Every branch below assigns this, so "" is never returned.
		String languages = "";
		// compareTo returns 0 only for identical strings, so each test is plain equality; the
		// literal is the receiver, so a null argument is passed as compareTo's parameter and
		// throws NullPointerException instead of reaching the default.
		if (0 == "en_US".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_ENGLISH;
		} else if (0 == "zh_TW".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_TR_CHINESE;
		} else if (0 == "zh_CN".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_SM_CHINESE;
		} else if (0 == "th_TH".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_THAI;
		} else if (0 == "es_ES".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_SPANISH;
		} else if (0 == "fr_FR".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_FRENCH;
		} else if (0 == "de_DE".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_GERMAN;
		} else if (0 == "ru_RU".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_RUSSIAN;
		} else if (0 == "it_IT".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_ITALIAN;
		} else if (0 == "ar_SA".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_ARABIC;
		} else if (0 == "pt_PT".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_PORTUGUESE;
		} else if (0 == "tr_TR".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_TURKISH;
		} else if (0 == "vi_VN".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_VIETNAMESE;
		} else if (0 == "id_ID".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_INDONESIAN;
		} else if (0 == "ms_MY".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_MALAY;
		} else if (0 == "hi_IN".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_HINDI;
		} else if (0 == "da_DK".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_DANISH;
		} else if (0 == "cs_CZ".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_CZECH;
		} else if (0 == "pl_PL".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_POLISH;
		} else if (0 == "hu_HU".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_HUNGARIAN;
		} else if (0 == "fi_FI".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_FINNISH;
		} else if (0 == "nb_NO".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_NORWEGIAN;
		} else if (0 == "sk_SK".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_SLOVAK;
		} else if (0 == "nl_NL".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_DUTCH;
		} else if (0 == "sv_SE".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_SWEDISH;
		} else if (0 == "hr_HR".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_CROATIAN;
		} else if (0 == "ro_RO".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_ROMANIAN;
		} else if (0 == "sl_SI".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_SLOVENIAN;
		} else if (0 == "el_GR".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_GREEK;
		} else if (0 == "he_IL".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_HEBREW;
		} else if (0 == "bg_BG".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_BULGARIAN;
		} else if (0 == "mr_IN".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_MARATHI;
		} else if (0 == "fa_IR".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_PERSIAN;
		} else if (0 == "ur_PK".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_URDU;
		} else if (0 == "ta_IN".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_TAMIL;
		} else if (0 == "bn_IN".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_BENGALI;
		} else if (0 == "pa_IN".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_PUNJABI;
		} else if (0 == "te_IN".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_TELUGU;
		} else if (0 == "uk_UA".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_UKRAINIAN;
		} else if (0 == "gu_IN".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_GUJARATI;
		} else if (0 == "kn_IN".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_KANNADA;
		} else if (0 == "zu_SZ".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_ZULU;
		} else if (0 == "xh_ZA".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_XHOSA;
		} else if (0 == "sw_TZ".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_SWAHILI;
		} else if (0 == "af_NA".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_AFRIKAANS;
		} else if (0 == "lt_LT".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_LITHUANIAN;
		} else if (0 == "lv_LV".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_LATVIAN;
		} else if (0 == "et_EE".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_ESTONIAN;
		} else if (0 == "hy_AM".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_ARMENIAN;
		} else if (0 == "ka_GE".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_GEORGIAN;
		} else if (0 == "mo_MD".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_MOLDOVAN;
		} else if (0 == "ml_IN".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_MALAYALAM;
		} else if (0 == "or_IN".compareTo(defaultLanguage)) { 
			languages = HPNS_LANG_ORIYA;
		} else if (0 == "sq_SQ".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_ALBANIAN;
		} else if (0 == "as_IN".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_ASSAMESE;
		} else if (0 == "az_AZ".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_AZERBAIJANI;
		} else if (0 == "zh_HK".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_HK_CHINESE;
		} else if (0 == "ca_CA".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_CATALAN;
		} else if (0 == "fr_CA".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_CA_FRENCH;
		} else if (0 == "is_IS".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_ICELANDIC;
		} else if (0 == "es_SA".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_SA_SPANISH;
		} else if (0 == "mk_MK".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_MACEDONIAN;
		} else if (0 == "pt_BZ".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_SA_PORTUGUESE;
		} else if (0 == "sr_SR".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_SERBIAN;
		} else if (0 == "st_ST".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_SESOTHO;
		} else if (0 == "tl_TL".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_TAGALOG;
		} else if (0 == "en_GB".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_UK_ENGLISH;
		} else if (0 == "ha_HA".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_HAUSA;
		} else if (0 == "yo_YO".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_YORUBA;
		} else if (0 == "eu_ES".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_BASQUE;
		} else if (0 == "fil_PH".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_FILIPINO;
		} else if (0 == "gl_ES".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_GALICIAN;
		} else if (0 == "ig_NG".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_IGBO;
		} else if (0 == "ga_IE".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_IRISH;
		} else if (0 == "my_IN".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_MYANMAR;
		} else if (0 == "lo_IN".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_LAO;
		} else if (0 == "km_IN".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_KHMER;
		} else if (0 == "ko_KR".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_KOREAN;
		} else if (0 == "ko".compareTo(defaultLanguage)) {
			languages = HPNS_LANG_KOREAN;
		} else {
			languages = HPNS_LANG_DEFAULT;
		}

		return languages;
	}
}
