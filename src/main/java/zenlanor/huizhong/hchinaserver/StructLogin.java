package zenlanor.huizhong.hchinaserver;

/**
 * Only toString() of this class is used, to derive a length; the byte arrays are never read.
 */
class StructLogin 
{
	public byte[] byteName;
	
	public byte[] bytePwd;

}
