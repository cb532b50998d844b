package sa.obtedex;

import org.apache.commons.lang3.StringUtils;

/**
 * A section header row of a feed list; its title is made from the feed's section key
 * ("top_ideas" shows as "Top Ideas").
 */
public class Section {

	private final String mSection;
	private CharSequence mTitle;

	public Section(String feedSection) {
		mSection = feedSection;
		mTitle = feedSection;
	}

	public Section convertTitle() {
		StringBuilder title = new StringBuilder();
		for (String word : StringUtils.split(mSection, "_- ")) {
			title.append(title.length() > 0 ? " " : "").append(StringUtils.capitalize(word));
		}
		mTitle = title.toString();
		return this;
	}

	public CharSequence getTitle() {
		return mTitle;
	}
}
