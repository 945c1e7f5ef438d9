package zenlanor.huizhong.hchinaserver;

/**
 * Only toString() of this class is used: it is the line sent after the login header, whose
 * length that header carries.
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
