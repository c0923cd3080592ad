/*
 * Reads and updates a card application over APDUs by sending commands through the PbocCardEDEP
 * superclass. Three binary files, chosen by SFI, are each read in one piece and cut into
 * fixed-width fields that this object caches; every public getter returns one of those fields as
 * text and triggers the read on first use. Trade records are read one by one from a record file
 * and filtered by count or by date range. Load, protected file updates and personalization
 * commands compute their MACs through MACmethod before sending. The static helpers open a
 * temporary instance with init(AID, context) and always release it.
 */
package cn.com.milalix.yijitong.edep;

import android.content.Context;

import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Holds three independent caches (common data, user data, personal data), each guarded by its own
 * boolean flag. A flag starts false and only ever becomes true, so once a group is parsed its
 * getters serve the stored bytes for the life of the instance and never reread the card.
 */
public class EjitongCard extends PbocCardEDEP  {
	/**
	 * SFI values passed to ReadBinary, ReadRecord and UpdataBinary. 0x15, 0x16 and 0x19 are parsed
	 * as whole binary files, and 0x18 is read record by record in getTradeList.
	 */
	static final byte SFI_COMMOMAPPLICATIONDATA    = (byte)0x15;
	static final byte SFI_USERDATA                 = (byte)0x16;
	static final byte SFI_USERPERSONALDATA         = (byte)0x19;
	static final byte SFI_RECORDCOMSUME            = (byte)0x18;

    /**
     * Builds a new, uninitialized instance on every call rather than sharing one. The static
     * helpers below show the lifecycle the card needs: init(AID, context) before sending and
     * release() afterwards.
     */
    public static EjitongCard getDefaultCard(){
        return new EjitongCard();
    }

    private byte [] m_IssuerIdentification;
    private byte m_ApplicationType;
    private byte m_ApplicationVersion;
    private byte [] m_ApplicationofSN;
    private byte [] m_ApplicationBeginDate;
    private byte [] m_ApplicationExpiryDate;
    private byte [] m_IssuerFCI;
    /**
     * Set only by GetCommonapplicationData, and only after every field of the common data has been
     * filled.
     */
    private boolean m_CommDataIsReaded=false;

    /**
     * All getters follow one pattern. If their group is not cached, they run the parser and return
     * "" when the read is not OK. A failed read is not cached, so the next getter call sends the
     * read again.
     */
    public String GetIssuerIdentification()
    {
        if(!m_CommDataIsReaded){
            ApduResponse  response =  GetCommonapplicationData();
            if(response.isOkey())
                return Method.bytesToHexString(m_IssuerIdentification);
            else
                return "";
        }
        else {
            return Method.bytesToHexString(m_IssuerIdentification);
        }
    }
    public String GetApplicationType()
    {
        if(!m_CommDataIsReaded){
            ApduResponse  response =  GetCommonapplicationData();
            if(response.isOkey())
                return Method.byte2HexString(m_ApplicationType);
            else
                return "";
        }
        else {
            return Method.byte2HexString(m_ApplicationType);
        }

    }

    public String GetApplicationVersion()
    {
        if(!m_CommDataIsReaded){
            ApduResponse  response =  GetCommonapplicationData();
            if(response.isOkey())
                return Method.byte2HexString(m_ApplicationVersion);
            else
                return "";
        }
        else {
            return Method.byte2HexString(m_ApplicationVersion);
        }

    }

    public String GetApplicationofSN()
    {
        if(!m_CommDataIsReaded){
            ApduResponse  response =  GetCommonapplicationData();
            if(response.isOkey())
                return Method.bytesToHexString(m_ApplicationofSN);
            else
                return "";
        }
        else {
            return Method.bytesToHexString(m_ApplicationofSN);
        }


    }

    /**
     * Begin and expiry dates come back as the raw 4 bytes in hex; no date parsing or validation is
     * done here.
     */
    public String GetApplicationBeginDate()
    {
        if(!m_CommDataIsReaded){
            ApduResponse  response =  GetCommonapplicationData();
            if(response.isOkey())
                return Method.bytesToHexString(m_ApplicationBeginDate);
            else
                return "";
        }
        else {
            return Method.bytesToHexString(m_ApplicationBeginDate);
        }

    }

    public String GetApplicationExpiryDate()
    {
        if(!m_CommDataIsReaded){
            ApduResponse  response =  GetCommonapplicationData();
            if(response.isOkey())
                return Method.bytesToHexString(m_ApplicationExpiryDate);
            else
                return "";
        }
        else {
            return Method.bytesToHexString(m_ApplicationExpiryDate);
        }
    }

    public String GetIssuerFCI()
    {
        if(!m_CommDataIsReaded){
            ApduResponse  response =  GetCommonapplicationData();
            if(response.isOkey())
                return Method.bytesToHexString(m_IssuerFCI);
            else
                return "";
        }
        else {
            return Method.bytesToHexString(m_IssuerFCI);
        }

    }


    /**
     * Parses a 30-byte layout in order: bytes 0-7 issuer identification, 8 type, 9 version, 10-19
     * serial, 20-23 begin date, 24-27 expiry date, 28-29 FCI. A payload shorter than 30 bytes
     * makes ByteBuffer.get throw BufferUnderflowException, which reaches the calling getter. Extra
     * bytes past 30 are ignored.
     */
    public ApduResponse  GetCommonapplicationData(){
        ApduResponse  response =  ReadBinary(SFI_COMMOMAPPLICATIONDATA,(byte)0,(byte)0);
        if(response.isOkey()){
            // Fresh arrays are allocated on each successful read, so a reread replaces the old
            // references instead of writing into them.
            m_IssuerIdentification = new byte[8];
            m_ApplicationofSN=new byte[10];
            m_ApplicationBeginDate=new byte[4];
            m_ApplicationExpiryDate=new byte[4];
            m_IssuerFCI=new byte[2];
            ByteBuffer tempbuffer = ByteBuffer.wrap(response.getBytes());
            tempbuffer.get(m_IssuerIdentification,0,8);
            m_ApplicationType=tempbuffer.get();
            m_ApplicationVersion=tempbuffer.get();
            tempbuffer.get(m_ApplicationofSN,0,10);
            tempbuffer.get(m_ApplicationBeginDate,0,4);
            tempbuffer.get(m_ApplicationExpiryDate,0,4);
            tempbuffer.get(m_IssuerFCI,0,2);
            // The flag is set last. If the buffer runs out partway through, the flag stays false
            // and a later call reads the card again.
            m_CommDataIsReaded=true;
        }
        // A new ApduResponse is returned whether or not the read succeeded, so callers must check
        // isOkey on it themselves.
        ApduResponse result=new ApduResponse(response.getAllBytes());
        return result;
    }

    private byte m_customertype;
    private byte m_isoftelecom;
    private byte[] m_userName;
    private byte[] m_userNumber;
    private byte m_userNumberofID;
    private byte[] m_userPhonenumber;
    private byte[] m_usertelenumber;
    private byte[] m_usernumberofEnterpise;
    private byte m_userGender;
    private byte m_userCardversion;
    private byte[] m_userAccount;
    private byte[] m_userCardnumber;
    private byte m_userCardserialnumber;
    private byte m_userCardfunction;
    private byte m_userCardtype;
    private byte[] m_userIDtype;
    /**
     * Set only by GetUserData after the full 101-byte layout has been parsed.
     */
    private boolean m_userdataIsReaded =false;

    public String GetCustomertype(){
        if(!m_userdataIsReaded){
            ApduResponse  response =  GetUserData();
            if(response.isOkey())
                return  Method.byte2HexString(m_customertype);
            else
                return "";
        }
        else {
            return  Method.byte2HexString(m_customertype);
        }

    }


    public String GetIsoftelecom(){
        if(!m_userdataIsReaded){
            ApduResponse  response =  GetUserData();
            if(response.isOkey())
                return  Method.byte2HexString(m_isoftelecom);
            else
                return "";
        }
        else {
            return  Method.byte2HexString(m_isoftelecom);
        }
    }


    /**
     * All 20 bytes are decoded with the platform default charset through new String(byte[]).
     * Nothing is trimmed, so any trailing filler bytes stay in the returned string.
     */
    public String GetUserName(){
        if(!m_userdataIsReaded){
            ApduResponse  response =  GetUserData();
            if(response.isOkey())
                return  (new String(m_userName));
            else
                return "";
        }
        else {
            return  (new String(m_userName));
        }

    }

    public String GetUseNumber(){
        if(!m_userdataIsReaded){
            ApduResponse  response =  GetUserData();
            if(response.isOkey())
                return  Method.bytesToHexString(m_userNumber);
            else
                return "";
        }
        else {
            return  Method.bytesToHexString(m_userNumber);
        }
    }

    public String GetUserNumberofID(){
        if(!m_userdataIsReaded){
            ApduResponse  response =  GetUserData();
            if(response.isOkey())
                return  Method.byte2HexString(m_userNumberofID);
            else
                return "";
        }
        else {
            return  Method.byte2HexString(m_userNumberofID);
        }
    }

    public String GetUserPhoneNumber(){
        if(!m_userdataIsReaded){
            ApduResponse  response =  GetUserData();
            if(response.isOkey())
                return  Method.bytesToHexString(m_userPhonenumber);
            else
                return "";
        }
        else {
            return  Method.bytesToHexString(m_userPhonenumber);
        }

    }

    public String GetUsertelenumber(){
        if(!m_userdataIsReaded){
            ApduResponse  response =  GetUserData();
            if(response.isOkey())
                return  Method.bytesToHexString(m_usertelenumber);
            else
                return "";
        }
        else {
            return  Method.bytesToHexString(m_usertelenumber);
        }

    }


    public String GetUsernumberofEnterpise(){
        if(!m_userdataIsReaded){
            ApduResponse  response =  GetUserData();
            if(response.isOkey())
                return  Method.bytesToHexString(m_usernumberofEnterpise);
            else
                return "";
        }
        else {
            return  Method.bytesToHexString(m_usernumberofEnterpise);
        }

    }

    public String GetUseGender(){
        if(!m_userdataIsReaded){
            ApduResponse  response =  GetUserData();
            if(response.isOkey())
                return  Method.byte2HexString(m_userGender);
            else
                return "";
        }
        else {
            return  Method.byte2HexString(m_userGender);
        }

    }

    public String GetUserCardversion(){
        if(!m_userdataIsReaded){
            ApduResponse  response =  GetUserData();
            if(response.isOkey())
                return  Method.byte2HexString(m_userCardversion);
            else
                return "";
        }
        else {
            return  Method.byte2HexString(m_userCardversion);
        }

    }

    public String GetUserAccount(){
        if(!m_userdataIsReaded){
            ApduResponse  response =  GetUserData();
            if(response.isOkey())
                return  Method.bytesToHexString(m_userAccount);
            else
                return "";
        }
        else {
            return  Method.bytesToHexString(m_userAccount);
        }

    }

    public String GetUserCardnumber(){
        if(!m_userdataIsReaded){
            ApduResponse  response =  GetUserData();
            if(response.isOkey())
                return  Method.bytesToHexString(m_userCardnumber);
            else
                return "";
        }
        else {
            return  Method.bytesToHexString(m_userCardnumber);
        }

    }
    public String GetUserCardserialnumber(){
        if(!m_userdataIsReaded){
            ApduResponse  response =  GetUserData();
            if(response.isOkey())
                return  Method.byte2HexString(m_userCardserialnumber);
            else
                return "";
        }
        else {
            return  Method.byte2HexString(m_userCardserialnumber);
        }

    }

    public String GetUserCardfunction(){
        if(!m_userdataIsReaded){
            ApduResponse  response =  GetUserData();
            if(response.isOkey())
                return  Method.byte2HexString(m_userCardfunction);
            else
                return "";
        }
        else {
            return  Method.byte2HexString(m_userCardfunction);
        }

    }

    public String GetUserCardtype(){
        if(!m_userdataIsReaded){
            ApduResponse  response =  GetUserData();
            if(response.isOkey())
                return  Method.byte2HexString(m_userCardtype);
            else
                return "";
        }
        else {
            return  Method.byte2HexString(m_userCardtype);
        }

    }

    public String GetUserIDtype(){
        if(!m_userdataIsReaded){
            ApduResponse  response =  GetUserData();
            if(response.isOkey())
                return  Method.bytesToHexString(m_userIDtype);
            else
                return "";
        }
        else {
            return  Method.bytesToHexString(m_userIDtype);
        }

    }





    /**
     * Parses a 101-byte layout. The offsets are: 0 customer type, 1 telecom flag, 2-21 name, 22-53
     * number, 54 ID count, 55-62 phone, 63-70 tele number, 71-86 enterprise number, 87 gender, 88
     * card version, 89-91 account, 92-95 card number, 96 serial, 97 function, 98 card type, 99-100
     * ID type. A shorter payload throws BufferUnderflowException before the flag is set.
     */
    public ApduResponse GetUserData(){

        ApduResponse  response =  ReadBinary(SFI_USERDATA,(byte)0,(byte)0);
        if(response.isOkey()){
            m_userName = new byte[20];
            m_userNumber= new byte[32];
            m_userPhonenumber  = new byte[8];
            m_usertelenumber = new byte[8];
            m_usernumberofEnterpise= new byte[16];
            m_userAccount=new byte[3];
            m_userCardnumber= new byte[4];
            m_userIDtype =new byte[2];

            ByteBuffer tempbuffer = ByteBuffer.wrap(response.getBytes());
            m_customertype=tempbuffer.get();
            m_isoftelecom=tempbuffer.get();
            tempbuffer.get(m_userName,0,20);
            tempbuffer.get(m_userNumber,0,32);
            m_userNumberofID=tempbuffer.get();
            tempbuffer.get(m_userPhonenumber,0,8);
            tempbuffer.get(m_usertelenumber,0,8);
            tempbuffer.get(m_usernumberofEnterpise,0,16);
            m_userGender=tempbuffer.get();
            m_userCardversion=tempbuffer.get();
            tempbuffer.get(m_userAccount,0,3);
            tempbuffer.get(m_userCardnumber,0,4);
            m_userCardserialnumber=tempbuffer.get();
            m_userCardfunction=tempbuffer.get();
            m_userCardtype=tempbuffer.get();
            tempbuffer.get(m_userIDtype,0,2);
            m_userdataIsReaded=true;
        }
        ApduResponse result=new ApduResponse(response.getAllBytes());
        return result;
    }

    private byte m_CardStatus;
    private byte[] m_TerminalNumber;
    private byte[] m_ExpDateofConsume;
    private byte[] m_ExpDateofUser;
    private byte[] m_ExceededofMeal;
    private byte[] m_ExceededofCount;
    private byte[] m_ExceededofDay;
    private byte[] m_ExceededPasswordofMAC;
    private byte[] m_ExceededVersion;
    private byte m_SubsidiesWalletType;
    private byte[] m_AccumulateofMeal;
    private byte[] m_AccumulateofDay;
    private byte[] m_LastDay;
    private byte m_CodeofMeal;
    private byte m_CountofMeal;
    private byte m_CountofDay;
    private byte[] m_ResetofDate;
    /**
     * Set only by GetUserPersonalData. The update methods below write to the same file but never
     * clear this flag, so after an update the getters keep returning the values cached before it.
     */
    private boolean m_userPersonaldataIsReaded =false;

    public String GetCardStatus(){
        if(!m_userPersonaldataIsReaded){
            ApduResponse  response =  GetUserPersonalData();
            if(response.isOkey())
                return Method.byte2HexString(m_CardStatus);
            else
                return "";
        }
        else {
            return Method.byte2HexString(m_CardStatus);
        }

    }
    public String GetTerminalNumber(){
        if(!m_userPersonaldataIsReaded){
            ApduResponse  response =  GetUserPersonalData();
            if(response.isOkey())
                return Method.bytesToHexString(m_TerminalNumber);
            else
                return "";
        }
        else {
            return Method.bytesToHexString(m_TerminalNumber);
        }

    }
    public String GetExpDateofConsume(){
        if(!m_userPersonaldataIsReaded){
            ApduResponse  response =  GetUserPersonalData();
            if(response.isOkey())
                return Method.bytesToHexString(m_ExpDateofConsume);
            else
                return "";
        }
        else {
            return Method.bytesToHexString(m_ExpDateofConsume);
        }

    }

    public String GetExpDateofUser(){
        if(!m_userPersonaldataIsReaded){
            ApduResponse  response =  GetUserPersonalData();
            if(response.isOkey())
                return Method.bytesToHexString(m_ExpDateofUser);
            else
                return "";
        }
        else {
            return Method.bytesToHexString(m_ExpDateofUser);
        }

    }

    public String GetExceededofMeal(){
        if(!m_userPersonaldataIsReaded){
            ApduResponse  response =  GetUserPersonalData();
            if(response.isOkey())
                return Method.bytesToHexString(m_ExceededofMeal);
            else
                return "";
        }
        else {
            return Method.bytesToHexString(m_ExceededofMeal);
        }

    }

    public String GetExceededofCount(){
        if(!m_userPersonaldataIsReaded){
            ApduResponse  response =  GetUserPersonalData();
            if(response.isOkey())
                return Method.bytesToHexString(m_ExceededofCount);
            else
                return "";
        }
        else {
            return Method.bytesToHexString(m_ExceededofCount);
        }

    }

    public String GetExceededofDay(){
        if(!m_userPersonaldataIsReaded){
            ApduResponse  response =  GetUserPersonalData();
            if(response.isOkey())
                return Method.bytesToHexString(m_ExceededofDay);
            else
                return "";
        }
        else {
            return Method.bytesToHexString(m_ExceededofDay);
        }

    }

    public String GetExceededPasswordofMAC(){
        if(!m_userPersonaldataIsReaded){
            ApduResponse  response =  GetUserPersonalData();
            if(response.isOkey())
                return Method.bytesToHexString(m_ExceededPasswordofMAC);
            else
                return "";
        }
        else {
            return Method.bytesToHexString(m_ExceededPasswordofMAC);
        }

    }

    public String GetExceededVersion(){
        if(!m_userPersonaldataIsReaded){
            ApduResponse  response =  GetUserPersonalData();
            if(response.isOkey())
                return Method.bytesToHexString(m_ExceededVersion);
            else
                return "";
        }

        else {
            return Method.bytesToHexString(m_ExceededVersion);
        }

    }
    public String GetSubsidiesWalletType(){
        if(!m_userPersonaldataIsReaded){
            ApduResponse  response =  GetUserPersonalData();
            if(response.isOkey())
                return Method.byte2HexString(m_SubsidiesWalletType);
            else
                return "";
        }
        else {
            return Method.byte2HexString(m_SubsidiesWalletType);
        }

    }
    public String GetAccumulateofMeal(){
        if(!m_userPersonaldataIsReaded){
            ApduResponse  response =  GetUserPersonalData();
            if(response.isOkey())
                return Method.bytesToHexString(m_AccumulateofMeal);
            else
                return "";
        }
        else {
            return Method.bytesToHexString(m_AccumulateofMeal);
        }

    }

    public String GetAccumulateofDay(){
        if(!m_userPersonaldataIsReaded){
            ApduResponse  response =  GetUserPersonalData();
            if(response.isOkey())
                return Method.bytesToHexString(m_AccumulateofDay);
            else
                return "";
        }
        else {
            return Method.bytesToHexString(m_AccumulateofDay);
        }

    }

    public String GetLastDay(){
        if(!m_userPersonaldataIsReaded){
            ApduResponse  response =  GetUserPersonalData();
            if(response.isOkey())
                return Method.bytesToHexString(m_LastDay);
            else
                return "";
        }
        else {
            return Method.bytesToHexString(m_LastDay);
        }

    }

    public String GetCodeofMeal(){
        if(!m_userPersonaldataIsReaded){
            ApduResponse  response =  GetUserPersonalData();
            if(response.isOkey())
                return Method.byte2HexString(m_CodeofMeal);
            else
                return "";
        }
        else {
            return Method.byte2HexString(m_CodeofMeal);
        }

    }

    public String GetCountofMeal(){
        if(!m_userPersonaldataIsReaded){
            ApduResponse  response =  GetUserPersonalData();
            if(response.isOkey())
                return Method.byte2HexString(m_CountofMeal);
            else
                return "";
        }
        else {
            return Method.byte2HexString(m_CountofMeal);
        }

    }

    public String GetCountofDay(){
        if(!m_userPersonaldataIsReaded){
            ApduResponse  response =  GetUserPersonalData();
            if(response.isOkey())
                return Method.byte2HexString(m_CountofDay);
            else
                return "";
        }

        else {
            return Method.byte2HexString(m_CountofDay);
        }

    }


    public String GetResetofDate(){
        if(!m_userPersonaldataIsReaded){
            ApduResponse  response =  GetUserPersonalData();
            if(response.isOkey())
                return Method.bytesToHexString(m_ResetofDate);
            else
                return "";
        }
        else {
            return Method.bytesToHexString(m_ResetofDate);
        }


    }




    /**
     * Parses a 49-byte layout. Card status is at 0, terminal number at 1-6, the two expiry dates
     * at 7-10 and 11-14, and the three exceeded values at 15-16, 17-18 and 19-20. The MAC and
     * version fields follow at 21-24 and 25-28, then the wallet type at 29, two skipped bytes at
     * 30-31, the two accumulators at 32-35 and 36-39, last day at 40-41, three single bytes at
     * 42-44 and the reset date at 45-48. The offsets 15, 17 and 19 are the ones used by the update
     * helpers.
     */
    public ApduResponse GetUserPersonalData(){
        ApduResponse  response =  ReadBinary(SFI_USERPERSONALDATA,(byte)0,(byte)0);

        if(response.isOkey()){
            // Receives bytes 30-31, which are read and then discarded. Removing this read would
            // shift AccumulateofMeal and every field after it by two bytes.
            byte[] temp=new byte[2];
            m_TerminalNumber =  new byte[6];
            m_ExpDateofConsume =  new byte[4];
            m_ExpDateofUser =  new byte[4];

            m_ExceededofMeal =  new byte[2];
            m_ExceededofCount =  new byte[2];
            m_ExceededofDay =  new byte[2];
            m_ExceededPasswordofMAC =  new byte[4];
            m_ExceededVersion =  new byte[4];

            m_AccumulateofMeal =  new byte[4];
            m_AccumulateofDay =  new byte[4];
            m_LastDay  =  new byte[2];

            m_ResetofDate =  new byte[4];

            ByteBuffer tempbuffer = ByteBuffer.wrap(response.getBytes());
            m_CardStatus=tempbuffer.get();
            tempbuffer.get(m_TerminalNumber,0,6);
            tempbuffer.get(m_ExpDateofConsume,0,4);
            tempbuffer.get(m_ExpDateofUser,0,4);
            tempbuffer.get(m_ExceededofMeal,0,2);
            tempbuffer.get(m_ExceededofCount,0,2);
            tempbuffer.get(m_ExceededofDay,0,2);
            tempbuffer.get(m_ExceededPasswordofMAC,0,4);
            tempbuffer.get(m_ExceededVersion,0,4);
            m_SubsidiesWalletType=tempbuffer.get();
            tempbuffer.get(temp,0,2);
            tempbuffer.get(m_AccumulateofMeal,0,4);
            tempbuffer.get(m_AccumulateofDay,0,4);
            tempbuffer.get(m_LastDay,0,2);
            m_CodeofMeal=tempbuffer.get();
            m_CountofMeal=tempbuffer.get();
            m_CountofDay=tempbuffer.get();
            tempbuffer.get(m_ResetofDate,0,4);
            m_userPersonaldataIsReaded=true;
        }
        ApduResponse result=new ApduResponse(response.getAllBytes());
        return result;
    }

    /****
     * @param listNumbers
     * @param records
     *            用户必须new 一个records传进来
     * @return
     */
    public int getTradeList(int listNumbers,List<RecordTrade> records){
        // Returns -1 only when records is null; otherwise it returns the number of records
        // appended to the caller's list.
        int ret = -1;

        if(null == records)
            return ret;
        ApduResponse response ;
        // Record numbers start at 1. The counter is a byte, so the loop addresses records 1
        // upward.
        byte count=1;
        ret =0;
        while(true){
            response = ReadRecord(SFI_RECORDCOMSUME, count);
            if (response.isOkey()) {
                RecordTrade record = new RecordTrade();
                record.initRecord(response);
                // The check runs after the record has been read and parsed, so the card is read
                // one record beyond the limit. For example, with listNumbers = 2, records 1 and 2
                // are added, record 3 is read, 2 < 3 breaks the loop, and the method returns 2.
                // With listNumbers = 0, record 1 is read and then discarded.
                if(listNumbers<count)
                    break;
                ret++;
                records.add(record);
            } else {
                // Reading stops at the first non-OK record response, so fewer than listNumbers
                // records are returned when the file holds fewer.
                break;
            }
            count++;
        }
        return  ret;
    }

    /****
     *
     * @param DateBegin  起始日期
     * @param DateEnd  结束日期
     * @param records
     *            用户必须new 一个records传进来
     * @return
     */
    public int getTradeList(String DateBegin,String DateEnd  ,List<RecordTrade> records){

        if(null == records)
            return -1;
        // Returns -1 for a null list or for any unparseable date; otherwise it returns how many
        // records were read, whether or not they fell in the range.
        ApduResponse response ;
        byte count=1;
        int ret =0;
        while(true){
            response = ReadRecord(SFI_RECORDCOMSUME, count);
            if (response.isOkey()) {
                // Counted before the range test, so ret includes records that were read but not
                // added.
                ret++;
                RecordTrade record = new RecordTrade();
                record.initRecord(response);
                Date date=null,dateBegin=null,dateEnd=null;
                try {
                    // The concatenation of GetTradeDate and GetTradeTime must form a 14-digit
                    // yyyyMMddHHmmss string. DateBegin and DateEnd must use the same format. The
                    // bounds are parsed again for every record.
                    SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");
                    String tradeData=record.GetTradeDate()+record.GetTradeTime();
                    date = formatter.parse(tradeData);
                    dateBegin=formatter.parse(DateBegin);
                    dateEnd=formatter.parse(DateEnd);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // If any parse fails, the method returns -1 right away. Records matched earlier
                // remain in the caller's list.
                if(dateBegin==null||dateEnd==null||date==null)
                    return  -1;
                // The range is inclusive at both ends. A date equal to a bound cannot also be
                // strictly after or before it, so the two checks never add the same record twice.
                if(date.equals(dateBegin)||date.equals(dateEnd))
                    records.add(record);
                if(date.after(dateBegin) && date.before(dateEnd))
                    records.add(record);

            } else {
                // The first non-OK read ends the scan, and the count of records read so far is
                // returned.
                return ret;
            }
            count++;
        }
    }

    /**
     * Wraps the payload of a successful initialize-for-load in ResponseForLoad. Returns null on
     * any non-OK status, and callers rely on that null.
     */
    public ResponseForLoad init_load(byte type, byte secrtID, int cash,byte[] terminalID){
        ApduResponse resultload =InitalizeForLoad(type,secrtID,cash,terminalID);
        if(resultload.isOkey()){
            ResponseForLoad result =new ResponseForLoad(resultload.getBytes());
            return result;
        }
        else {
            return null;
        }
    }

    /**
     * Returns the payload of the final credit response. It returns null if PIN verification, the
     * init step or the credit step fails; each step runs only when the one before succeeded.
     */
    public byte[] credit_load(byte type, byte secrtID, int cash,byte[] terminalID, byte[] dealDate,byte[] dealTime){
        boolean pinresult = veifyPin("000000");
        if(pinresult ) {
            ResponseForLoad resultload = init_load(type, secrtID, cash, terminalID);
            if (resultload != null) {
                byte[] tradeSN = resultload.GettransactionSN();
                byte[] radom = resultload.GetpseudoRandomnumber();
                String TradeSN = Method.bytesToHexString(tradeSN);
                String Randomnumber = Method.bytesToHexString(radom);
                String QCMY = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
                // The session-key input is the card's pseudo-random number, then the transaction
                // serial, then the literal "8000", all in hex. This is encrypted with DESede under
                // the fixed string QCMY, and the first 16 hex characters (8 bytes) are kept as
                // TempKey.
                String TempKeyData = Randomnumber + TradeSN + "8000";
                String TempKey = MACmethod.encryptMode(TempKeyData, QCMY, "DESede");
                TempKey = TempKey.substring(0, 16);
                // The MAC input is, in order: the cash amount as bytes from intToByteArray, the
                // type byte, terminalID, dealDate and dealTime. Reordering any part changes the
                // MAC sent to the card.
                String data = Method.bytesToHexString(Method.intToByteArray(cash))
                        + Method.byte2HexString(type)
                        + Method.bytesToHexString(terminalID)
                        + Method.bytesToHexString(dealDate)
                        + Method.bytesToHexString(dealTime);
                // DES MAC under the temporary key, with the initial value "00000000". The hex
                // result is converted back to bytes for CreditForLoad.
                String mac2 = MACmethod.PBOC_DES_MAC(data, TempKey,
                        "00000000");
                ApduResponse resultresponse =CreditForLoad(dealDate,dealTime, Method.str2bytes(mac2));
                if(resultresponse.isOkey()){
                    byte[] result =  resultresponse.getBytes();
                    return result;
                }
                else {
                    return null;
                }
            } else {
                return null;
            }
        }else{
            return null;
        }
    }

    /**
     * data is a hex string. A fresh card random is requested first and used as the MAC initial
     * value, so every update needs its own random. The write goes to the personal-data file at
     * offset, and the result is true only when both the random and the update return OK.
     */
    public boolean UpdatePersonalData(String data,String YYWHMY2,byte offset){
        ApduResponse  radomresp = GetpseudoRandom();
        if(radomresp.isOkey()) {
            // The length byte counts data bytes plus 4 MAC bytes. For example, the 4-character hex
            // of a short is 2 bytes, and 2 + 4 gives "06". The value is cast to byte, so it is
            // correct only while data is at most 251 bytes.
            String cmd = "04D699" + Method.byte2HexString(offset) + Method.byte2HexString((byte) (data.length() / 2 + 4));
            String PRN = Method.bytesToHexString(radomresp.getBytes());
            String datacmd = cmd + data;
            // The MAC covers the command header string followed by the data, computed with
            // PBOC_3DES_MAC under YYWHMY2 with the card random as the initial value.
            String MAC = MACmethod.PBOC_3DES_MAC(datacmd, YYWHMY2,PRN);
            ApduResponse response = UpdataBinary(SFI_USERPERSONALDATA, offset, Method.str2bytes(data), Method.str2bytes(MAC));
            if (response.isOkey())
                return true;
            else
                return false;
        }
        else {
            return false;
        }

    }

    /**
     * Offset 0x0F = 15 = 1 + 6 + 4 + 4, the start of ExceededofMeal in the GetUserPersonalData
     * layout. Changing that layout requires changing these offsets too.
     */
    public  boolean UpdateExceededofMeal(short data,String YYWHMY2){
        byte[] shortbytes=  Method.short2Bytes(data);
        String exceedofMeal=Method.bytesToHexString(shortbytes);
        boolean result=UpdatePersonalData(exceedofMeal,YYWHMY2,(byte)0xF);
        return  result;
    }

    /**
     * Offset 0x11 = 17, two bytes after ExceededofMeal, which matches where ExceededofCount is
     * parsed.
     */
    public boolean UpdateExceededofCount(short data,String YYWHMY2){
        byte[] shortbytes=  Method.short2Bytes(data);
        String exceedofCount= Method.bytesToHexString(shortbytes);
        boolean result=UpdatePersonalData(exceedofCount,YYWHMY2,(byte)0x11);
        return  result;
    }

    /**
     * Offset 0x13 = 19, which matches where ExceededofDay is parsed.
     */
    public boolean UpdateExceededofDay(short data,String YYWHMY2){
        byte[] shortbytes=  Method.short2Bytes(data);
        String exceedofDay= Method.bytesToHexString(shortbytes);
        boolean result=UpdatePersonalData(exceedofDay,YYWHMY2,(byte)0x13);
        return  result;
    }
    /**
     * The length byte is the AID's hex length halved; for example, "A0000001510000" has 14
     * characters, which gives 7. The hex of getAllBytes is returned whatever the status, so the
     * caller has to inspect it.
     */
    public String personalizeComplete(String AID) {
        ApduResponse response = sendapdu("80F0400F" + Method.byte2HexString((byte) (AID.length() / 2)) + AID);
        return Method.bytesToHexString(response.getAllBytes());
    }

    /**
     * Returns "" when the card answers with a non-OK status, so an empty result means there is no
     * random to use.
     */
    public String getDepersonalizeRandom() {
        ApduResponse radomresp = sendapdu("0084000008");
        if (radomresp.isOkey()) {
            return Method.bytesToHexString(radomresp.getBytes());
        } else {
            return "";
        }
    }

    /**
     * cipher must be exactly 16 hex characters, that is 8 bytes. Anything else, including null,
     * returns "" without sending any command.
     */
    public String depersonalize(String cipher,String AID) {

        if (cipher == null || cipher.length() != 16) {
            return "";
        }
        ApduResponse auth = sendapdu("0082000008" + cipher);
        if (auth.isOkey()) {
            // Sent only after the authentication command returns OK. The AID length byte is built
            // the same way as in personalizeComplete.
            ApduResponse response = sendapdu("80F04007" + Method.byte2HexString((byte) (AID.length() / 2)) + AID);
            return Method.bytesToHexString(response.getAllBytes());
        } else {
            // The "Auth Failed:" prefix lets callers tell an authentication failure apart from the
            // raw hex that a successful path returns.
            return "Auth Failed:" + Method.bytesToHexString(auth.getAllBytes());
        }
    }

    /**
     * Opens a temporary instance on a fixed AID, sends a single command and releases the channel
     * before parsing the reply. The first 4 hex characters (2 bytes) of the payload are dropped.
     * Any exception, including a payload shorter than 4 characters, leads to the catch block and
     * returns "".
     */
    public static String getSeId(Context context) {
        String seid="";
        EjitongCard tmpCard = new EjitongCard();
        try {
            ApduResponse selectSDRes;
            tmpCard.init("A0000001510000", context.getApplicationContext());
            selectSDRes = tmpCard.sendapdu("80CA00110C");
            if (tmpCard != null) {
                tmpCard.release();
            }
            seid =Method.bytesToHexString(selectSDRes.getBytes());
            seid = seid.substring(4);
            return seid;
        }
        catch (Exception e) {
            if (tmpCard != null) {
                tmpCard.release();
            }
            e.printStackTrace();
            return "";
        }
    }

    /**
     * @param AID capAID
     * @param context app context
     * @return the state of current cap: 0,SUCCESS; 1,FAIL; 2,NO SD; 3,NO SUCH APP; 4, SECURITY ERROR; -1,OTHER
     */
    public static int getCapStatus(String AID,Context context) {
        // Maps the outcome to a status code, and the finally block releases the temporary instance
        // on every return path, including the early returns inside try.
        EjitongCard tmpCard = new EjitongCard();
        try {
            tmpCard.init(AID, context.getApplicationContext());
            ApduResponse response = tmpCard.sendapdu("80CA9F7D06");

            // A non-OK reply to the first command is reported as 2, the same code used when the
            // version test below fails.
            if(!response.isOkey())
            {
                return 2;
            }
            String version = Method.bytesToHexString(response.getBytes());

            // Requires at least 12 hex characters, then compares the last two characters as
            // strings against "0E". For example, a payload ending "0F" continues to the status
            // query, while one ending "0D" returns 2.
            if (version!= null&& version.length()>=12 && version.substring(version.length()-2).compareTo("0E")>=0) {
                // Lc is the AID's byte length plus 2, covering the "4F" tag and its length byte.
                // For example, a 14-character AID gives 7 bytes, so Lc becomes "09" and the inner
                // length is "07".
                ApduResponse res = tmpCard.sendapdu("80F24000" + Method.byte2HexString((byte) (AID.length() / 2 + 2)) + "4F"
                        + Method.byte2HexString((byte) (AID.length() / 2)) + AID);

                String resString = Method.bytesToHexString(res.getBytes());
                if (resString!= null&&resString.length()>=4) {

                    // The status is taken from the second-to-last byte of the payload: "0F" gives
                    // 0, "07" gives 1, and any other value, or a payload under 4 characters, falls
                    // through to -1.
                    String status = resString.substring(resString.length()-4, resString.length()-2);

                    if (status.equalsIgnoreCase("0F")) {
                        return 0;
                    }
                    if (status.equalsIgnoreCase("07")) {
                        return 1;
                    }
                }

                return -1;
            }
            else {
                return 2;
            }
        }catch (SecurityException e){
            e.printStackTrace();
            return 4;
        }catch (NoSuchElementException e){
            e.printStackTrace();
            return 3;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally{
            if (tmpCard != null) {
                tmpCard.release();
            }
        }
    }
}
