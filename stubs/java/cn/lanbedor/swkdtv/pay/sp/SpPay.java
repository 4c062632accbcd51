package cn.lanbedor.swkdtv.pay.sp;

/**
 * Stand-in: the common type of the TV platforms' billing services, which are not rebuilt here.
 */
public interface SpPay {
    void pay();
}
