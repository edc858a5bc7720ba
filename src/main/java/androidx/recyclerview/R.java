package androidx.recyclerview;

public final class R {

	private R() {}

	public static final class id {
		public static int item_touch_helper_previous_elevation = 0x7F090074;

		private id() {}
	}

	public static final class attr {
		public static int fastScrollEnabled = 0x7F04000F;
		public static int fastScrollHorizontalThumbDrawable = 0x7F040010;
		public static int fastScrollHorizontalTrackDrawable = 0x7F040011;
		public static int fastScrollVerticalThumbDrawable = 0x7F040012;
		public static int fastScrollVerticalTrackDrawable = 0x7F040013;
		public static int layoutManager = 0x7F040025;
		public static int recyclerViewStyle = 0x7F04002B;
		public static int reverseLayout = 0x7F04002E;
		public static int spanCount = 0x7F040040;
		public static int stackFromEnd = 0x7F040041;

		private attr() {}
	}

	public static final class dimen {
		public static int fastscroll_default_thickness = 0x7F06002A;
		public static int fastscroll_margin = 0x7F06002B;
		public static int fastscroll_minimum_range = 0x7F06002C;
		public static int item_touch_helper_max_drag_scroll_per_frame = 0x7F06002D;
		public static int item_touch_helper_swipe_escape_max_velocity = 0x7F06002E;
		public static int item_touch_helper_swipe_escape_velocity = 0x7F06002F;

		private dimen() {}
	}

	public static final class styleable {
		public static int[] RecyclerView = {
				0x010100c4, 0x010100eb, 0x010100f1, 0x7F04000F,
				0x7F040010, 0x7F040011, 0x7F040012, 0x7F040013,
				0x7F040025, 0x7F04002E, 0x7F040040, 0x7F040041
		};

		public static int RecyclerView_android_clipToPadding = 1;
		public static int RecyclerView_android_descendantFocusability = 2;
		public static int RecyclerView_android_orientation = 0;
		public static int RecyclerView_fastScrollEnabled = 3;
		public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
		public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
		public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
		public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
		public static int RecyclerView_layoutManager = 8;
		public static int RecyclerView_reverseLayout = 9;
		public static int RecyclerView_spanCount = 10;
		public static int RecyclerView_stackFromEnd = 11;

		private styleable() {}
	}
}
