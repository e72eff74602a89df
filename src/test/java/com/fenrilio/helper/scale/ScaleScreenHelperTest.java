/*
 * Checks that ScaleScreenHelper, built for a 720-wide design, scales view sizes and text sizes by
 * the screen width. The test config's 1080dp-wide mdpi screen, where one dp is one pixel, gives a
 * factor of 1080 / 720 = 1.5. The tests cover explicit sizes, sizes read from a view's tag, and a
 * ScaleBox that turns a group down.
 */
package com.fenrilio.helper.scale;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
public class ScaleScreenHelperTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ScaleScreenHelper helper = new ScaleScreenHelper(context, 720);

	@Test
	public void scalesSizesAndTextByScreenWidth() {
		TextView view = new TextView(context);
		// The arguments are width, height and text size. 100 × 1.5 gives 150, but 101 × 1.5 =
		// 151.5 is asserted as 151, so the fraction is dropped rather than rounded. Text size 20
		// becomes 30 px.
		helper.loadView(100, 101, 20, view);
		assertEquals(150, view.getLayoutParams().width);
		assertEquals(151, view.getLayoutParams().height);
		assertEquals(30f, view.getTextSize(), 0.01f);

		// With params present a zero keeps the current dimension.
		helper.loadView(0, 10, view);
		assertEquals(150, view.getLayoutParams().width);
		assertEquals(15, view.getLayoutParams().height);
	}

	@Test
	public void defaultBoxScalesTaggedViewsAndSkipsRejectedGroups() {
		LinearLayout root = new LinearLayout(context);
		TextView tagged = new TextView(context);
		// The tag holds width, height and text size separated by commas: 200 becomes 300, 100
		// becomes 150 and 20 becomes 30.
		tagged.setTag("200,100,20");
		TextView plain = new TextView(context);
		plain.setLayoutParams(new ViewGroup.LayoutParams(7, 7));
		root.addView(tagged);
		root.addView(plain);

		// Without a ScaleBox the children are walked and only tagged views change, so the untagged
		// view keeps its 7 × 7 params.
		helper.loadView(root);
		assertEquals(300, tagged.getLayoutParams().width);
		assertEquals(150, tagged.getLayoutParams().height);
		assertEquals(30f, tagged.getTextSize(), 0.01f);
		assertEquals(7, plain.getLayoutParams().width);

		TextView hidden = new TextView(context);
		hidden.setTag("200,100");
		LinearLayout rejected = new LinearLayout(context);
		rejected.addView(hidden);
		// Returning false for the root group stops its children from being scaled. The tagged
		// child therefore keeps the WRAP_CONTENT width that LinearLayout gave it in addView.
		helper.loadView(rejected, new ScaleBox() {
			@Override
			public boolean onScale(String tag, android.view.View view, ScaleScreenHelper h) {
				return view != rejected && super.onScale(tag, view, h);
			}
		});
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, hidden.getLayoutParams().width);
	}
}
