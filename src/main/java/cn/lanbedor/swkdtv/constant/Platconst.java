/*
 * Maps a platform code string to startup settings. initConfig switches on the code. Every listed
 * code sets Constants.isShowCzFlash to true and assigns Constants.APP_ID. An unlisted code sets
 * only the flag and leaves APP_ID as it was.
 */
package cn.lanbedor.swkdtv.constant;

/**
 * Platform codes matched against the value given to initConfig. Constants.platform defaults to
 * platform_bst.
 */
public class Platconst {
	/**
	 * Codes are matched by exact string equality, so ipvcw and ipvcw2 are separate platforms. Each
	 * value must be distinct, because two equal case labels in the switch below will not compile.
	 */
	public static final String platform_ali="ipv";
	public static final String platform_qipo="ipva";
	public static final String platform_tongfang="ipvt";
	public static final String platform_bst="ipvbst";
	public static final String platform_aiqiyi="ipvq";
	public static final String platform_js="ipvj";
	public static final String platform_mi="ipvm";
	public static final String platform_kukai ="ipvcw2";
	public static final String platform_leshi="ipvl";
	public static final String platform_chuangwei="ipvcw";
	public static final String platform_huangwang="ipvh1";
	public static final String platform_safa="ipvqt30";
	public static final String platform_fengxing="ipvqt49";
	public static final String platform_weijing="ipvqt47";
	public static final String platform_lenove="ipvqt36";
	public static final String platform_jsyd="ipvqt54";
	public static final String platform_dangbei="ipvqt19";
	public static final String platform_zhida="ipvqt55";
	public static final String platform_juyou="ipvqt58";
	public static final String platform_youku="ipvyouku";
	public static final String platform_xunma="ipvqt61";
	public static final String platform_pptv="ipvpptv";
	public static final String platform_zhixiang="ipvqt62";
	public static final String platform_aishi="ipvqt63";
	public static final String platform_hisense="ipvhx";
	public static final String platform_baofeng="ipvqt65";
    public static final String platform_xiapu="ipvqt64";
    public static final String platform_judou = "ipvjd";
    public static final String platform_kangjia="ipvkj";
	
	
	
    /**
     * plat must be non-null, since a switch on a String throws NullPointerException for null.
     */
    public static void initConfig(final String plat){
    	
            switch (plat) {

	    		// Each case writes the same two fields. Supporting a new platform means adding a
	    		// constant above and a case here that sets its APP_ID.
	    		case Platconst.platform_huangwang:
	    			Constants.isShowCzFlash=true;
    	    		Constants.APP_ID="YOUR_APP_ID";
	    			break;
	    		case Platconst.platform_chuangwei:
		    		Constants.isShowCzFlash=true;
		    		Constants.APP_ID = "YOUR_APP_ID";
	    			break;
	    		case Platconst.platform_leshi:
		    		Constants.isShowCzFlash=true;
    				Constants.APP_ID= "YOUR_APP_ID";
	    			break;
	    		case Platconst.platform_jsyd:
	    			Constants.isShowCzFlash=true;
	    			Constants.APP_ID= "YOUR_APP_ID";
	    			break;
	    		case Platconst.platform_juyou:
	    			Constants.isShowCzFlash=true;
	    			Constants.APP_ID= "YOUR_APP_ID";
	    			break;
	    		case Platconst.platform_js:
	    			Constants.isShowCzFlash=true;
	    			Constants.APP_ID= "YOUR_APP_ID";
	    			break;
	    		case Platconst.platform_mi:
	    			Constants.isShowCzFlash=true;
	    			Constants.APP_ID= "YOUR_APP_ID";
	    			break;
	    		case Platconst.platform_zhida:
	    			Constants.isShowCzFlash=true;
	    			Constants.APP_ID= "YOUR_APP_ID";
	    			break;
	    		case Platconst.platform_lenove:
	    			Constants.isShowCzFlash=true;
	    			Constants.APP_ID= "YOUR_APP_ID";
	    			break;
	    		case Platconst.platform_qipo:
	    			Constants.isShowCzFlash=true;
	    			Constants.APP_ID= "YOUR_APP_ID";
	    			break;
	    		case Platconst.platform_fengxing:
	    			Constants.isShowCzFlash=true;
	    			Constants.APP_ID= "YOUR_APP_ID";
	    			break;
	    		case Platconst.platform_bst:
	    			Constants.isShowCzFlash=true;
	    			Constants.APP_ID= "YOUR_APP_ID";
	    			break;
	    		case Platconst.platform_aiqiyi:
	    			Constants.isShowCzFlash=true;
	    			Constants.APP_ID= "YOUR_APP_ID";
	    			break;
	    		case Platconst.platform_ali:
	    			Constants.isShowCzFlash=true;
	    			Constants.APP_ID= "YOUR_APP_ID";
	    			break;
	    		case Platconst.platform_weijing:
	    			Constants.isShowCzFlash=true;
	    			Constants.APP_ID= "YOUR_APP_ID";
	    			break;
	    		case Platconst.platform_dangbei:
	    			Constants.isShowCzFlash=true;
	    			Constants.APP_ID= "YOUR_APP_ID";
	    			break;
	    		case Platconst.platform_youku:
	    			Constants.isShowCzFlash=true;
	    			Constants.APP_ID="YOUR_APP_ID";
	    			break;
	    		case Platconst.platform_pptv:
	    			Constants.isShowCzFlash=true;
	    			Constants.APP_ID="YOUR_APP_ID";
	    			break;
	    		case Platconst.platform_kukai:
	    			Constants.isShowCzFlash=true;
	    			Constants.APP_ID= "YOUR_APP_ID";
	    			break;
	    		case Platconst.platform_safa:
	    			Constants.isShowCzFlash=true;
	    			Constants.APP_ID= "YOUR_APP_ID";
	    			break;
	    		case Platconst.platform_xunma:
	    			Constants.isShowCzFlash=true;
	    			Constants.APP_ID= "YOUR_APP_ID";
	    			break;
				case Platconst.platform_zhixiang:
					Constants.isShowCzFlash=true;
					Constants.APP_ID= "YOUR_APP_ID";
					break;
				case Platconst.platform_aishi:
					Constants.isShowCzFlash=true;
					Constants.APP_ID= "YOUR_APP_ID";
					break;
				case Platconst.platform_hisense:
					Constants.isShowCzFlash=true;
					Constants.APP_ID= "YOUR_APP_ID";
					break;
				case Platconst.platform_baofeng:
					Constants.isShowCzFlash=true;
					Constants.APP_ID= "YOUR_APP_ID";
						break;
                case Platconst.platform_xiapu:
                    Constants.isShowCzFlash=true;
                    Constants.APP_ID= "YOUR_APP_ID";
                    break;
                case Platconst.platform_judou:
                    Constants.isShowCzFlash=true;
                    Constants.APP_ID= "YOUR_APP_ID";
                    break;
				case Platconst.platform_kangjia:
					Constants.isShowCzFlash=true;
					Constants.APP_ID= "YOUR_APP_ID";
					break;
	    		// Unknown codes still turn the flag on but keep the previous APP_ID. If no listed
	    		// platform has been configured yet, that value is null.
	    		default:
	    			Constants.isShowCzFlash= true;
	    			break;
            }
        
        
    }

}
