package com.dorrotor.janetlicense;

// String constants and lookups
class LicenseStrings implements LicenseStringSource
{
private final String firstText=unscrambleText("");
private final String secondText=unscrambleText("");
private final String thirdText=unscrambleText("");
private final String fourthText=unscrambleText("");
private final String fifthText=unscrambleText("");	

private final String fallbackText = "";
private final String fallbackSuffix = "";

public String codeText(String refCode,Object lic)
	{
		if(!(lic instanceof LicenseChecker))
			throw new RuntimeException(unscrambleText(""));
	
		switch(refCode.charAt(1))
		{
			case 'A':
			return(unscrambleText(""));

			case 'B':
			return(unscrambleText(""));

			case 'C':
			return(unscrambleText(""));

			case 'D':
			return(unscrambleText(""));

			case 'E':
			return(unscrambleText(""));
			
			case 'F':
			return(fallbackText);

			case 'G':
			return(fallbackSuffix);
			
 			default:
			return(fallbackText);
 		}
	}

protected final static String headerText = "";
public String defaultText()
	{
		return(unscrambleText(""));
	}

protected final static int defaultLevel = 1;
public int defaultCode()
	{
		return(defaultLevel);
	}

protected final static String bannerText = "";

protected final static String titleText = "";

protected final static String noticeText = "";


protected final static String warningText = "";

protected final static String errorText = "";
protected final static String hintText = "";
protected final static String detailText = "";
protected final static String summaryText = "";

protected final static String promptText = "";
protected final static String labelText = "";
protected final static String tailText = "";

protected final static String footerText = "";
protected final static String linkText = "";

protected final static String urlText = "";
protected final static String contactText = "";
protected final static String supportText = "";
protected final static String helpText = "";

protected final static int defaultCount = 1;

public final static String sharedText=""; 

protected final static String actionText = "";

protected final static String stepText = "";

protected final static String resultText = "";

protected final static String finalText = "";

// Decodes a string scrambled with a repeating five-value XOR key
private static String unscrambleText(String text)
	{
		char[] chars = text.toCharArray();
		int i = 0;
		while(i < chars.length)
		{
			int key;
			switch(i % 5)
			{
				case 0:
				key = 120;
				break;

				case 1:
				key = 39;
				break;

				case 2:
				key = 98;
				break;

				case 3:
				key = 76;
				break;

				default:
				key = 83;
				break;
			}
			chars[i] = (char)(chars[i] ^ key);
			i++;
		}
		return(new String(chars));
	}

}
