package ch.abacus.lib.swing.components;

import ch.abacus.java.StringUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.Objects;

import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

public class JValidatedTextField extends JTextField
{
    public static final int WAVY_LINE_DIAMETER = 2;
	private boolean mValueValid = true;
	private boolean mNonUIChange;

    /* (non-Javadoc)
     * @see javax.swing.JComponent#paint(java.awt.Graphics)
     */
    @Override
    public void paint(Graphics g)
    {
        super.paint(g);
        if (!isValueValid())
        {
        	paintWavyLine(g);
        }
    }

    /**
     * Draws a red zigzag under the text, or under the whole field if empty, as the invalid marker.
     */
    public void paintWavyLine(Graphics g)
    {
    	Rectangle rectangle;
    	try
        {
        	rectangle = getUI().modelToView2D(this, 0, Position.Bias.Forward).getBounds();
		}
        catch (BadLocationException e)
        {
			return;
		}
    	g.setColor(Color.RED);
        // Places the zigzag just above the bottom of the first character's line, leaving one pixel
        // plus the wave height.
        int y  = rectangle.getLocation().y + rectangle.height - WAVY_LINE_DIAMETER - 1;
        int x = 3;
        int maxX = getWidth() - 6;
        String text = getText();
        if (!StringUtil.isEmpty(text))
        {
        	try
	        {
	        	Rectangle r2 = getUI().modelToView2D(this, text.length(), Position.Bias.Forward).getBounds();
	        	// Limits the wave to the text width; if the end position fails, the full field
	        	// width minus margins is used.
	        	maxX = r2.x - rectangle.x;
			}
	        catch (BadLocationException e)
	        {
			}
        }
    	boolean toggle = true;
    	while (x < maxX)
        {
    		// Each segment spans 2 pixels horizontally and alternates up and down. Example: x=3
    		// goes from y+2 to y, x=5 from y back to y+2.
    		g.drawLine(x, toggle ? y + WAVY_LINE_DIAMETER : y, x + WAVY_LINE_DIAMETER, toggle ? y : y + WAVY_LINE_DIAMETER );
    		toggle = !toggle;
    		x += WAVY_LINE_DIAMETER;
		}
    }

	/**
	 * Gibt an, ob der Inhalt des Felder gültig ist
	 *
	 * Standardmässig "true"
	 *
     * @return the valueValid
     */
    public boolean isValueValid()
    {
        return mValueValid;
    }

    /**
     * Setzt die Information, ob der Inhalt des Felds gültig ist.
     * @param valid the valueValid to set
     */
    public void setValueValid(boolean valid)
    {
    	if (valid != mValueValid)
        {
    		mValueValid = valid;
        	repaint();
		}
    }

	/* (non-Javadoc)
	 * @see javax.swing.text.JTextComponent#setText(java.lang.String)
	 */
	@Override
	public void setText(String t)
	{
		// Flag marks changes made by code so listeners can tell them from typing through
		// isUIChange; reset in finally even if setText throws.
		mNonUIChange = true;
		try
        {
			// Skips equal text so no document events fire; null clears the field as in JTextField.
			if (!Objects.equals(t, super.getText()))
			{
				super.setText(t);
			}
		}
        finally
        {
			mNonUIChange = false;
		}
	}

	/**
	 * Zeigt an, ob die Änderung vom User durchgeführt wurde
	 */
	public boolean isUIChange()
	{
		return !mNonUIChange;
	}

	/**
	 * Setzen des Validation Ergebnis, je nachdem ob es Fehler gibt, wird das TooltipText gesetzt
	 * @param isValid
	 * @param errors
	 */
	public void setValidationResult(boolean isValid, Collection<String> errors)
	{
		setValueValid(isValid);
		//Wenn es nur der ControlLoad ist, soll es kein Tooltip zeigen
		if (!errors.isEmpty() && isUIChange())
		{
			setToolTipText(getValidationResult(errors));
		}
		else
		{
			setToolTipText(null);
		}
	}

	/**
	 * Builds an HTML tooltip with one table row per error; errors are inserted unescaped. Returns
	 * null for an empty list.
	 */
	public static String getValidationResult(Collection<String> errors)
	{
    	if (!errors.isEmpty())
    	{
			StringBuilder sb = new StringBuilder(512);
			sb.append("<html><head><style>body ");
			sb.append("{background: #FFAAAA;}");
			sb.append("</style><body><table cellspacing=\"2\" cellpadding=\"0\">");
			for (String error : errors)
			{
				sb.append("<tr><td>").append(error).append("</td></tr>");
			}
			sb.append("</table></body></html>");
    		return sb.toString();
    	}
    	return null;
    }
}
