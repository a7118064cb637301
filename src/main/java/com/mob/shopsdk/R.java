package com.mob.shopsdk;

public final class R {

	public static final class string {

		public static final int shopsdk_subject = 2131099705;
		public static final int shopsdk_error_msg_4113002 = 2131099669;
		public static final int shopsdk_error_msg_4113003 = 2131099670;
		public static final int shopsdk_error_msg_4113004 = 2131099671;
		public static final int shopsdk_error_msg_4113005 = 2131099672;
		public static final int shopsdk_error_msg_5113001 = 2131099673;
		public static final int shopsdk_error_msg_5113201 = 2131099674;
		public static final int shopsdk_error_msg_5113202 = 2131099675;
		public static final int shopsdk_error_msg_5113203 = 2131099676;
		public static final int shopsdk_error_msg_5113204 = 2131099677;
		public static final int shopsdk_error_msg_5113205 = 2131099678;
		public static final int shopsdk_error_msg_5113206 = 2131099679;
		public static final int shopsdk_error_msg_5113207 = 2131099680;
		public static final int shopsdk_error_msg_5113208 = 2131099681;
		public static final int shopsdk_error_msg_5113209 = 2131099682;
		public static final int shopsdk_error_msg_5113210 = 2131099683;
		public static final int shopsdk_error_msg_5113211 = 2131099684;
		public static final int shopsdk_error_msg_5113212 = 2131099685;
		public static final int shopsdk_error_msg_5113213 = 2131099686;
		public static final int shopsdk_error_msg_5113214 = 2131099687;
		public static final int shopsdk_error_msg_5113215 = 2131099688;
		public static final int shopsdk_error_msg_5113216 = 2131099689;
		public static final int shopsdk_error_msg_5113217 = 2131099690;
		public static final int shopsdk_error_msg_5113218 = 2131099691;
		public static final int shopsdk_error_msg_5113219 = 2131099692;
		public static final int shopsdk_error_msg_5113220 = 2131099693;
		public static final int shopsdk_error_msg_5113221 = 2131099694;
		public static final int shopsdk_error_msg_5113242 = 2131099695;
		public static final int shopsdk_error_msg_5113243 = 2131099696;
		public static final int shopsdk_error_msg_6113000 = 2131099697;
		public static final int shopsdk_error_msg_6113001 = 2131099698;
		public static final int shopsdk_error_msg_6113002 = 2131099699;
		public static final int shopsdk_error_msg_6113003 = 2131099700;
		public static final int shopsdk_error_msg_6113004 = 2131099701;
		public static final int shopsdk_error_msg_6113005 = 2131099702;
		public static final int shopsdk_error_msg_6113006 = 2131099703;
		public static final int shopsdk_error_msg_6113099 = 2131099704;
		public static final int shopsdk_default_refund_money = 2131101232;
		public static final int shopsdk_default_refund_product = 2131101235;
		public static final int shopsdk_default_refund_status_applying = 2131101246;
		public static final int shopsdk_default_refund_status_delivering = 2131101248;
		public static final int shopsdk_default_refund_status_transferring = 2131101251;
		public static final int shopsdk_default_refund_status_succeeded = 2131101250;
		public static final int shopsdk_default_refund_status_agreed = 2131101245;
		public static final int shopsdk_default_refund_status_disagreed = 2131101249;
		public static final int shopsdk_default_refund_status_closed = 2131101247;
		public static final int jimu_error_501 = 2131100734;
		public static final int jimu_error_502 = 2131100735;
		public static final int jimu_error_503 = 2131100736;
		public static final int jimu_error_504 = 2131100737;
		public static final int jimu_error_505 = 2131100738;
		public static final int jimu_error_506 = 2131100739;
		public static final int jimu_error_507 = 2131100740;
		public static final int jimu_error_401 = 2131100724;
		public static final int jimu_error_402 = 2131100725;
		public static final int jimu_error_403 = 2131100726;
		public static final int jimu_error_404 = 2131100727;
		public static final int jimu_error_405 = 2131100728;
		public static final int jimu_error_406 = 2131100729;
		public static final int jimu_error_407 = 2131100730;
		public static final int jimu_error_408 = 2131100731;
		public static final int jimu_error_409 = 2131100732;
		public static final int jimu_error_410 = 2131100733;
		public static final int jimu_error_n1 = 2131100741;
		public static final int jimu_error_n2 = 2131100742;

	}
}
