/*
 * Holds the package-private constants for smart-card APDU commands, so only classes in this
 * package can use them: class bytes, instruction bytes, status words, a retry count, and a table
 * that maps status-word hex strings to Chinese descriptions. Every member is a static constant,
 * and nothing here holds state or depends on call order.
 */
package cn.com.milalix.yijitong.edep;

public class constdef {

	//Command 
	  static final byte ISO_CLA 			= (byte)0x00;
	  static final byte CUP_CLA 			= (byte)0x80;
	  static final byte DEF_CLA 			= (byte)0xA0;
	  static final byte DEF_CLA1 			= (byte)0xC0;
	  
	  /**
	   * Each MAC class byte is the plain class byte above it with bit 0x04 set, e.g. 0x80 | 0x04 =
	   * 0x84.
	   */
	  static final byte ISO_CLA_MAC       = (byte)0x04;
	  static final byte CUP_CLA_MAC       = (byte)0x84;
	  static final byte DEF_CLA_MAC         = (byte)0xA4;
	  static final byte DEF_CLA1_MAC        = (byte)0xC4;

	  
	  static final byte INS_APP_BLOCK 	  = (byte)0x1E;
	  static final byte INS_APP_UNBLOCK 	  = (byte)0x18;
	  static final byte INS_CARD_BLOCK 	  = (byte)0x16;
	  static final byte INS_EXT_AUTH        = (byte)0x82;
	  static final byte INS_GET_CHALLENGE   = (byte)0x84;
	  static final byte INS_GET_RESP        = (byte)0xC0;
	  static final byte INS_INTER_AUTH      = (byte)0x88;
	  static final byte INS_PIN_UNBLOCK     = (byte)0x24;
	  static final byte INS_READ_BIN        = (byte)0xB0;
	  static final byte INS_READ_RECORD     = (byte)0xB2;
	  static final byte INS_SELECT          = (byte)0xA4;
	  static final byte INS_UPDATE_BIN 	  = (byte)0xD6;
	  static final byte INS_UPDATE_RECORD   = (byte)0xDC;
	  static final byte INS_VERFY           = (byte)0x20;
	  static final byte INS_CHANGE_PIN 	  = (byte)0x5E;
	  
	  /**
	   * Several instructions share one byte: every INIT_* is 0x50, PURCHASE_CASH and DEBIT_UNLOADH
	   * are both 0x54, and RELOAD_PIN equals CHANGE_PIN at 0x5E, so the instruction byte alone
	   * does not tell them apart.
	   */
	  static final byte INS_CREDIT_LOAD 	  = 0x52;
	  static final byte INS_PURCHASE_CASH   = 0x54;
	  static final byte INS_DEBIT_UNLOADH   = 0x54;
	  static final byte INS_GET_BALANCE     = 0x5C;
	  static final byte INS_GET_TRANSATION  = 0x5A;
	  static final byte INS_INIT_CASH 	  = 0x50;
	  static final byte INS_INIT_LOAD       = 0x50;
	  static final byte INS_INIT_PUR        = 0x50;
	  static final byte INS_INIT_UNLOAD     = 0x50;
	  static final byte INS_INIT_UPDATE     = 0x50;
	  static final byte INS_RELOAD_PIN 	  = 0x5E;
	  static final byte INS_UPDATE_OVERDRAW = 0x58;
	  
	  
	  
	  /**
	   * These status words can be plain short literals because each is below 0x7FFF; a value such
	   * as 0x9000 would need a cast.
	   */
	  static final short SW_E_INTERNAL 		   		= 0x6581;
	  static final short SW_E_FTYPE     		   	= 0x6A02; // 文件类型错 
	  static final short SW_E_PINBLKED    	   		= 0x6A83; // PIN码已锁
	  static final short SW_E_OPFTYPE      	   		= 0x6981; // 当前文件类型命令与文件类型不符
	  static final short SW_E_REFDATA 		 	   	= 0x6A88; // 引用数据(密钥、记录、数据对象等不能找到或不存在)
	  static final short SW_E_SMDATA         	   	= 0x6988; // 安全信息数据对象不正确
	  static final short SW_E_APPBLK 		   		= 0x6A81; // 应用已锁定
	  static final short SW_E_UPCARD                 = 0x6A74; // 卡片已经更新
	  static final short SW_E_UPCARDSIO    	   		= 0x6A78; // 卡片交易序号异常
	  
	  
	  
	 final static short CONST_RetryTimes 	  		= 3;

	 /**
	  * Each row is {status word as uppercase hex, description}. The keys "63C" and "6C" are
	  * shorter prefixes because their last digits vary (remaining tries or actual length), so
	  * matching 63C2 or 6C10 takes a prefix comparison rather than equality.
	  */
	 static final String[][] SW_INFO =
			 {
					 {"6200","无信息提供"},
					 {"6281","回送的数据可能有错"},
					 {"6282","文件长度<Le"},
					 {"6283","选择的文件无效"},
					 {"6284","FCI格式与P2指定的不符"},
					 {"6300","认证失败"},
					 {"63C","验证失败，还剩下X次尝试机会"},
					 {"6400","状态标志位未变"},
					 {"6581","内存错误"},
					 {"6700","长度错误"},
					 {"6900","不能处理"},
					 {"6901","命令不接受（无效状态）"},
					 {"6981","命令与文件结构不相容"},
					 {"6982","不满足安全状态"},
					 {"6983","验证方法锁定"},
					 {"6984","引用数据无效"},
					 {"6985","使用条件不满足"},
					 {"6986","不满足命令执行的条件(非当前EF)"},
					 {"6987","安全报文数据项丢失"},
					 {"6988","安全信息数据对象不正确"},
					 {"6A80","数据域参数不正确"},
					 {"6A81","功能不支持"},
					 {"6A82","未找到文件"},
					 {"6A83","未找到记录"},
					 {"6A84","文件中存储空间不够"},
					 {"6A86","P1、P2参数不正确"},
					 {"6A88","引用数据找不到"},
					 {"6B00","参数错误(偏移地址超出了EF)"},
					 {"6C","长度错误(Le错误；'XX'为实际长度)"},
					 {"6F00","数据无效"},
					 {"9000","成功执行，无错误"},
	        };
	  
}
