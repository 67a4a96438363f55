package androidx.coordinatorlayout;

public final class R {
  private R() {}

  public static final class attr {
    public static final int coordinatorLayoutStyle = 0x7f030111;

    public static final int keylines = 0x7f030216;

    public static final int layout_anchor = 0x7f030221;

    public static final int layout_anchorGravity = 0x7f030222;

    public static final int layout_behavior = 0x7f030223;

    public static final int layout_dodgeInsetEdges = 0x7f030250;

    public static final int layout_insetEdge = 0x7f030259;

    public static final int layout_keyline = 0x7f03025a;

    public static final int statusBarBackground = 0x7f03036e;

    private attr() {}
  }

  public static final class id {
    public static final int bottom = 0x7f090065;

    public static final int end = 0x7f0900c4;

    public static final int left = 0x7f0901d7;

    public static final int none = 0x7f09025b;

    public static final int right = 0x7f090284;

    public static final int start = 0x7f0902dd;

    public static final int top = 0x7f09031a;

    private id() {}
  }

  public static final class style {
    public static final int Widget_Support_CoordinatorLayout = 0x7f11040a;

    private style() {}
  }

  public static final class styleable {
    public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;

    public static final int CoordinatorLayout_Layout_layout_anchor = 1;

    public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;

    public static final int CoordinatorLayout_Layout_layout_behavior = 3;

    public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;

    public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;

    public static final int CoordinatorLayout_Layout_layout_keyline = 6;

    public static final int CoordinatorLayout_keylines = 0;

    public static final int CoordinatorLayout_statusBarBackground = 1;

    public static final int[] CoordinatorLayout = {
      0x7f030216, 0x7f03036e
    };

    public static final int[] CoordinatorLayout_Layout = {
      android.R.attr.layout_gravity, 0x7f030221, 0x7f030222, 0x7f030223, 0x7f030250, 0x7f030259, 0x7f03025a
    };

    private styleable() {}
  }
}
