/*
 * Builds styled text for posts from one shared instance. On first use it reads the emoticon list
 * into textNameMap, joins the tags into one regex and keeps the application context.
 * replaceTextByImage lays an ImageSpan over each tag, and formatContent adds colour spans for the
 * mention and label patterns on top. setLinkSpan later adds clickable spans to a TextView's text
 * for the users and groups named in its DetailInfo tag.
 */
package com.zaltador.square2.service.TextHandle;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Browser;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.zaltador.square2.R;
import com.zaltador.square2.vo.askview.DetailInfo;
import com.zaltador.square2.vo.group.GroupInfo;
import com.zaltador.square2.vo.user.UserInfo;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns post text into display text: emoticon tags become images, @names and action labels are
 * coloured, and in detail views the mentioned users and groups become links.
 */
public class TextTransferServ {
	/**
	 * "@" and the name after it, up to whitespace, a colon, a comma, the next "@" or the end.
	 */
	private static final Pattern MENTION_PATTERN = Pattern.compile("@[^\\s:：,，@]+");
	/**
	 * A bracketed label such as the ones ActionSpanCreator puts before a post.
	 */
	private static final Pattern ACTION_PATTERN = Pattern.compile("【[^【】]+】");

	/**
	 * Created on the first getInstance call and kept for the process; it holds the application
	 * context, not the caller's.
	 */
	private static TextTransferServ instance;

	private Context ctx;
	/**
	 * Emoticon tag to its drawable id, in the order of R.xml.emotion.
	 */
	private LinkedHashMap<String, Integer> textNameMap = new LinkedHashMap<String, Integer>();
	/**
	 * One Drawable per tag, sized on first use and shared by every span that shows that tag.
	 */
	private HashMap<String, Drawable> imageCache = new HashMap<String, Drawable>();
	private Pattern emotionPattern;
	private int imageSize;

	private TextTransferServ(Context context) {
		ctx = context;
		// Twenty density-independent pixels; at density 1.5 that is 30 pixels.
		imageSize = (int) (20 * ctx.getResources().getDisplayMetrics().density);
		loadEmotions();
	}

	public static synchronized TextTransferServ getInstance(Context context) {
		if (instance == null) {
			instance = new TextTransferServ(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Reads the emoticon list, &lt;emotion tag="[..]" image="@drawable/.."/&gt; entries, and builds
	 * the pattern that finds the tags in a text.
	 */
	private void loadEmotions() {
		XmlResourceParser parser = ctx.getResources().getXml(R.xml.emotion);
		try {
			int event;
			// A parse error ends the loop early but keeps the entries read so far.
			while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && "emotion".equals(parser.getName())) {
					textNameMap.put(parser.getAttributeValue(null, "tag"),
							parser.getAttributeResourceValue(null, "image", 0));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}
		StringBuilder regex = new StringBuilder();
		for (String tag : textNameMap.keySet()) {
			if (regex.length() > 0) {
				regex.append('|');
			}
			// Quoting makes brackets and other regex characters in a tag match literally. The
			// alternatives follow the file order, so where one tag is a prefix of another, the
			// earlier-listed one wins at that position.
			regex.append(Pattern.quote(tag));
		}
		emotionPattern = Pattern.compile(regex.toString());
	}

	/**
	 * The emoticon tags and their drawable ids, in display order.
	 */
	public LinkedHashMap<String, Integer> getTextNameMap() {
		return textNameMap;
	}

	/**
	 * The text with every known emoticon tag shown as its image; null gives an empty text.
	 */
	public SpannableString replaceTextByImage(String text) {
		// Each match is covered by an ImageSpan, so the tag's characters stay in the text while
		// its image is drawn in their place.
		SpannableString span = new SpannableString(text == null ? "" : text);
		Matcher m = emotionPattern.matcher(span);
		while (m.find()) {
			span.setSpan(new ImageSpan(getImage(m.group())), m.start(), m.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

	/**
	 * replaceTextByImage plus colour for @names and action labels; no links, for clickable rows.
	 */
	public SpannableString formatContent(String text) {
		SpannableString span = replaceTextByImage(text);
		Resources res = ctx.getResources();
		// Colour spans go over the image spans; an @name or a label with a tag inside keeps both.
		setColor(span, MENTION_PATTERN, res.getColor(R.color.square_blue_hight_light_text));
		setColor(span, ACTION_PATTERN, res.getColor(R.color.square_hight_light_text));
		return span;
	}

	/**
	 * Makes each "@name" of the users and groups mentioned by the view's DetailInfo tag open that
	 * user's or group's page. The known names are looked for as they are, so a mention followed
	 * directly by other text or punctuation is linked too.
	 */
	public void setLinkSpan(TextView tv) {
		// Copying the TextView's text keeps its existing spans, such as the emoticon images from
		// replaceTextByImage.
		SpannableString span = new SpannableString(tv.getText());
		if (tv.getTag() instanceof DetailInfo) {
			DetailInfo info = (DetailInfo) tv.getTag();
			List<UserInfo> users = info.getMestionUsers();
			if (users != null) {
				for (UserInfo user : users) {
					setLink(span, "@" + user.getUsername(), "square2://user_detail/?id=" + user.getId());
				}
			}
			List<GroupInfo> groups = info.getMestionGroups();
			if (groups != null) {
				for (GroupInfo group : groups) {
					setLink(span, "@" + group.getGroupName(), "square2://group_detail/?id=" + group.getId());
				}
			}
		}
		tv.setText(span);
		// LinkMovementMethod makes the link spans react to taps.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Links every occurrence of the mention that is not linked yet (a name may be listed twice).
	 */
	private void setLink(SpannableString span, String mention, String uri) {
		String text = span.toString();
		// The search restarts after the end of each hit, so overlapping occurrences are skipped.
		for (int i = text.indexOf(mention); i >= 0; i = text.indexOf(mention, i + mention.length())) {
			int end = i + mention.length();
			// Users are linked before groups, so when a user and a group share a name the user's
			// link holds.
			if (span.getSpans(i, end, LinkSpan.class).length == 0) {
				span.setSpan(new LinkSpan(uri), i, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	private void setColor(SpannableString span, Pattern pattern, int color) {
		Matcher m = pattern.matcher(span);
		while (m.find()) {
			span.setSpan(new ForegroundColorSpan(color), m.start(), m.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	private Drawable getImage(String tag) {
		Drawable image = imageCache.get(tag);
		if (image == null) {
			image = ctx.getResources().getDrawable(textNameMap.get(tag));
			image.setBounds(0, 0, imageSize, imageSize);
			imageCache.put(tag, image);
		}
		return image;
	}

	/**
	 * Opens its square2:// address, as the app's other links do.
	 */
	private class LinkSpan extends ClickableSpan {
		private String uri;

		LinkSpan(String uri) {
			this.uri = uri;
		}

		@Override
		public void onClick(View widget) {
			Context context = widget.getContext();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			// The widget's context may not be an activity, and starting an activity from such a
			// context needs this flag.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
			context.startActivity(intent);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Links share formatContent's mention colour and lose the default underline.
			ds.setColor(ctx.getResources().getColor(R.color.square_blue_hight_light_text));
			ds.setUnderlineText(false);
		}
	}
}
