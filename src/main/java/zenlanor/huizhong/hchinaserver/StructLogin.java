package zenlanor.huizhong.hchinaserver;

/**
 * Only toString() of this class is used, to derive the length sent in the login header.
 */
class StructLogin 
{
	public byte[] byteName;
	
	public byte[] bytePwd;

	/**
	 * The user name and the password as text, separated by a space.
	 */
	@Override
	public String toString()
	{
		return new String(byteName) + " " + new String(bytePwd);
	}

}
