package zenlanor.huizhong.hchinaserver;

public class StructHead 
{	
	/**
	 * Header marker placed in nHead of every header sent.
	 */
	static final long RT_HEAD_NET= 0x00001234;
	
	static final long RT_REGISTER_NET = 1;
	static final long RT_LOGIN_NET = 2;
	static final long RT_USER_EXIT_NET = 3;
	
	static final long RT_ERROR_STATUS_NET = 1;
	static final long RT_FINISH_STATUS_NET = 2;
	
	static final long RT_NORMAL_STATUS_NET = 0;

	/**
	 * The fields are Java longs (64-bit) and are sent as text through toString(), not as packed
	 * binary.
	 */
	public long  nHead;
	
	public long	 dwBufLeng;  			//接下来发送数据的长度
	
	public long	 dwFuncNumber;	        //功能代号

	public long	 dwStatus;	            //状态 0 正常， 1表示异常， 2 表示完成

	/**
	 * The four fields in their order, separated by spaces.
	 */
	@Override
	public String toString()
	{
		return nHead + " " + dwBufLeng + " " + dwFuncNumber + " " + dwStatus;
	}
}
