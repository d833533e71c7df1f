package teadapter;

/**
 * Stand-in for the TongEasy client's packet header (teadapter.TEPKTINFO): transaction code,
 * sending and receiving container, transaction id and the data and file lengths of one request.
 */
public class TEPKTINFO {
	public String OptCode;
	public String Src;
	public String Rcv;
	public int TID;
	public int DataLen;
	public int FileLen;
}
