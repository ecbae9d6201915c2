package app.engine.input;

import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class TextLoader
{
	private final HashMap textsByKey;
	private final List emptyList;
	private int pos;

	public TextLoader(int lang)
	{
		pos = 0;
		textsByKey = new HashMap();
		emptyList = new ArrayList();
		loadSection(lang);
	}

	private void loadSection(int lang)
	{
		String text = Gdx.files.internal("texts/allgametexts.txt").readString();
		parseAll(text, lang);
	}

	private int parseSection(String text, int lang)
	{
		if( ( (pos < 0) || (pos>=text.length()) ) || (text.charAt(pos)!='@'))
			return -1;
		++pos;
		String key = readLine(text);
		if(key.length() < 1)//'@' section empty
			return -1;
		// '&' need to keep the new lines
		int start = text.indexOf("&" + lang + "\n", pos);
		int next = text.indexOf("\n@", pos);
		// if the translation does not exist, fall back to &1
		if(start < 0 || (next >= 0 && start > next))
			start = text.indexOf("&1\n" , pos);

		if(start < 0)//'&' not found
			return -1;
		// assign the start of text after &x
		pos = text.indexOf("\n", start) + 1;
		// get all sentences for current language
        ArrayList sentences = new ArrayList();
        String line = readLine(text);
        int end = pos;
        do
        {
            // A line starting with '@' or '&', the end of text, or an empty line closes the
            // section.
            if((line.length() == 0) || (line.charAt(0) == '@') || (line.charAt(0) == '&'))
                break;
            sentences.add(line);
            end=pos;
            line = readLine(text);
            if(line.length()==0) break;
        } while(true);
        
        textsByKey.put(key, sentences);
        // Returns the offset just after the last accepted line; parseAll then searches for the
        // next '@' from there.
        return end;
	}

	private void parseAll(String text, int lang)
	{
		pos = text.indexOf('@');
		while(pos >= 0)
		{
			pos = parseSection(text, lang);
			if(pos >= 0)
				pos = text.indexOf('@', pos);
		}
	}

	private String readLine(String s)
	{
		// pos indexes the text itself, and leading spaces on the line are skipped.
		int end = s.indexOf('\n', pos);
		if(end > 0)
		{
			int start = pos;
			for(int i = pos; i < s.length(); i++)
			{
				if(s.charAt(i) != ' ')
				{
					start = i;
					break;
				}
			}
			pos = start;
			String line = s.substring(pos, end);
			pos = end + 1;
			return line;
		} else
		{
			return "";
		}
	}
	
	/** return all lines for a key in current language */
	public List getLines(String key)
	{
		// Missing keys get the shared empty list, never null.
		if(textsByKey.containsKey(key))
			return (List) textsByKey.get(key);
		else
			return emptyList;
	}
}
