package net.raldarel.common.html;

import java.util.Map;

/**
 * Represents a button.
 */
public class Submit extends Input 
{
    private boolean lockUi = true;

	/**
	 * {@inheritDoc}
	 *            A submit cannot be required, since it has no value.
	 */
	public Submit(String name, String label)
	{
		super(name, label, false, Validation.STRING, "", "");
	}
	
    /**
     * {@inheritDoc}
     */
    public Submit(String name, String label, boolean lockUi)
    {
        super(name, label, false, Validation.STRING, "", "");
        setLockUi(lockUi);
    }
    
	/**
	 * {@inheritDoc}
	 *            A submit cannot be required, since it has no value.
	 */
	public Submit(String name, String label, int width)
	{
		super(name, label, false, Validation.STRING, "", "", width);
	}
	
    /**
     * {@inheritDoc}
     *            A submit cannot be required, since it has no value.
     */
    public Submit(String name, String label, int width, boolean lockUi)
    {
        super(name, label, false, Validation.STRING, "", "", width);
        setLockUi(lockUi);
    }
    
    @Override
    public String getHtml(Object value, Map<String, String> errors) 
    {
        StringBuilder string = new StringBuilder();
        
        string.append("<input type=\"submit\"" +  " name=\"" +  getName() + "\" id=\"" +  getName() + "\" value=\"" +  getLabel() + "\" ");
		
		for (Map.Entry<String, String> entry : getAttributes().entrySet())
		{
			String attribute = entry.getKey();
			String attributeValue = entry.getValue();
			
            string.append(" " +  attribute + "=\"" +  attributeValue + "\" ");
		}
		
		if(lockUi && !getAttributes().containsKey("onClick")) 
		{
			string.append(" onClick = \"processing()\"");
		}
		
			
		string.append("/>");
		return string.toString();
	}

    /**
     * Returns true of the system should be locked on submit.
     * 
     * @return True if the system should be locked on submit.
     */
    public boolean isLockUi() 
    {
        return lockUi;
    }

    /**
     * Sets true of the system should be locked on submit.
     * 
     * @param lockUi
     *            True if the system should be locked on submit.
     */
    public void setLockUi(boolean lockUi) 
    {
        this.lockUi = lockUi;
    }
}
