/*
 * Maps named positions onto a set of int arrays. Each array holds a list of int values, and each
 * int constant is named after one array plus a number and holds that same number, so an entry is
 * read as arrayName[arrayName_n]. The constants and arrays are linked only by that naming rule. If
 * an array is edited without renumbering its constants, lookups read the wrong value and raise no
 * error. Every member is static and final, and the constants are compile-time constants, so code
 * that uses one keeps its own copy of the number and must be rebuilt after a change.
 */
package app.ids;

/**
 * Attribute arrays and the positions of single attributes inside them.
 * A constant named {@code arrayName_n} holds index {@code n} into {@code arrayName}.
 */
public final class ResourceIds {

  /**
   * Index constants for many arrays are declared mixed together, but their order has no effect
   * because each is a plain literal that depends on no other field. For example, toolbarAttrs_1 is
   * 1, so toolbarAttrs[toolbarAttrs_1] reads 0x1010095, the second value of toolbarAttrs.
   */
  public static final int toolbarAttrs_1 = 0x1;
  public static final int spinnerAttrs_0 = 0x0;
  /**
   * The hex literal is only the position written in base 16: 0x14 is 20. That is the last position
   * of the 21-entry linearLayoutAttrs, so this constant reads 0x7f03031d. One position further
   * would throw ArrayIndexOutOfBoundsException.
   */
  public static final int linearLayoutAttrs_20 = 0x14;
  public static final int menuItemAttrs_7 = 0x7;
  public static final int colorAttrs_5 = 0x5;
  /**
   * 0xe is 14, which picks 0x7f0300fa from textAppearanceAttrs. That is the entry right after
   * 0x7f03006d at position 13.
   */
  public static final int textAppearanceAttrs_14 = 0xe;
  public static final int toolbarAttrs_2 = 0x2;
  public static final int spinnerAttrs_1 = 0x1;
  public static final int menuItemAttrs_8 = 0x8;
  public static final int colorAttrs_6 = 0x6;
  public static final int textAppearanceAttrs_15 = 0xf;
  public static final int toolbarAttrs_3 = 0x3;
  public static final int spinnerAttrs_2 = 0x2;
  /**
   * radioGroupAttrs has three entries, so its constants run from 0 to 2. The value 0x7f0302e8 sits
   * at radioGroupAttrs[1] but at buttonAttrs[4], so the same value can have different positions in
   * different arrays.
   */
  public static final int radioGroupAttrs_0 = 0x0;
  public static final int menuItemAttrs_9 = 0x9;
  public static final int colorAttrs_7 = 0x7;
  public static final int textAppearanceAttrs_16 = 0x10;
  public static final int toolbarAttrs_4 = 0x4;
  public static final int radioGroupAttrs_1 = 0x1;
  public static final int menuItemAttrs_10 = 0xa;
  public static final int colorAttrs_8 = 0x8;
  public static final int textAppearanceAttrs_17 = 0x11;
  public static final int toolbarAttrs_5 = 0x5;
  /**
   * switchAttrs_0 reads 0x7f030052, the same value singleAttrs holds at its only position.
   * switchAttrs has two entries and singleAttrs one, so switchAttrs_1 used against singleAttrs
   * would go out of bounds.
   */
  public static final int switchAttrs_0 = 0x0;
  public static final int radioGroupAttrs_2 = 0x2;
  public static final int menuItemAttrs_11 = 0xb;
  public static final int colorAttrs_9 = 0x9;
  public static final int textAppearanceAttrs_18 = 0x12;
  public static final int toolbarAttrs_6 = 0x6;
  public static final int switchAttrs_1 = 0x1;
  public static final int menuItemAttrs_12 = 0xc;
  public static final int colorAttrs_10 = 0xa;
  public static final int textAppearanceAttrs_19 = 0x13;
  public static final int toolbarAttrs_7 = 0x7;
  /**
   * recyclerViewAttrs has ten entries. This constant reads 0x7f03010c, the first of the
   * consecutive values 0x7f03010c to 0x7f03010f at positions 1 to 4.
   */
  public static final int recyclerViewAttrs_1 = 0x1;
  public static final int menuItemAttrs_13 = 0xd;
  public static final int colorAttrs_11 = 0xb;
  public static final int textAppearanceAttrs_20 = 0x14;
  public static final int toolbarAttrs_8 = 0x8;
  /**
   * listViewAttrs[0] and textAppearanceAttrs[0] both hold 0x101000e. The next position already
   * differs: listViewAttrs[1] is 0x7f030049 while textAppearanceAttrs[1] is 0x101009a. Matching
   * constant numbers therefore say nothing about matching values.
   */
  public static final int listViewAttrs_0 = 0x0;
  public static final int recyclerViewAttrs_2 = 0x2;
  public static final int menuItemAttrs_14 = 0xe;
  public static final int colorAttrs_12 = 0xc;
  public static final int textAppearanceAttrs_21 = 0x15;
  public static final int toolbarAttrs_9 = 0x9;
  public static final int listViewAttrs_1 = 0x1;
  public static final int recyclerViewAttrs_3 = 0x3;
  public static final int menuItemAttrs_15 = 0xf;
  public static final int colorAttrs_13 = 0xd;
  public static final int textAppearanceAttrs_22 = 0x16;
  public static final int toolbarAttrs_10 = 0xa;
  public static final int listViewAttrs_2 = 0x2;
  public static final int recyclerViewAttrs_4 = 0x4;
  public static final int menuItemAttrs_16 = 0x10;
  public static final int colorAttrs_14 = 0xe;
  public static final int textAppearanceAttrs_23 = 0x17;
  public static final int toolbarAttrs_11 = 0xb;
  public static final int listViewAttrs_3 = 0x3;
  public static final int recyclerViewAttrs_6 = 0x6;
  public static final int menuItemAttrs_17 = 0x11;
  public static final int colorAttrs_15 = 0xf;
  public static final int textAppearanceAttrs_24 = 0x18;
  public static final int toolbarAttrs_12 = 0xc;
  public static final int listViewAttrs_4 = 0x4;
  public static final int recyclerViewAttrs_7 = 0x7;
  public static final int menuItemAttrs_18 = 0x12;
  public static final int colorAttrs_16 = 0x10;
  public static final int textAppearanceAttrs_25 = 0x19;
  public static final int toolbarAttrs_13 = 0xd;
  public static final int listViewAttrs_5 = 0x5;
  public static final int recyclerViewAttrs_8 = 0x8;
  public static final int menuItemAttrs_19 = 0x13;
  public static final int colorAttrs_17 = 0x11;
  public static final int textAppearanceAttrs_26 = 0x1a;
  public static final int toolbarAttrs_14 = 0xe;
  public static final int listViewAttrs_6 = 0x6;
  public static final int recyclerViewAttrs_9 = 0x9;
  public static final int menuItemAttrs_20 = 0x14;
  public static final int colorAttrs_18 = 0x12;
  public static final int textAppearanceAttrs_27 = 0x1b;
  public static final int toolbarAttrs_15 = 0xf;
  public static final int listViewAttrs_7 = 0x7;
  public static final int colorAttrs_19 = 0x13;
  public static final int textAppearanceAttrs_28 = 0x1c;
  public static final int toolbarAttrs_16 = 0x10;
  public static final int listViewAttrs_8 = 0x8;
  /**
   * gradientAttrs_0 reads 0x10101b7. linearLayoutAttrs holds the same four values 0x10101b7 to
   * 0x10101ba one slot later, at positions 1 to 4, so a gradient position used on
   * linearLayoutAttrs would be off by one.
   */
  public static final int gradientAttrs_0 = 0x0;
  public static final int dividerAttrs_0 = 0x0;
  public static final int colorAttrs_20 = 0x14;
  public static final int textAppearanceAttrs_29 = 0x1d;
  public static final int toolbarAttrs_17 = 0x11;
  public static final int listViewAttrs_9 = 0x9;
  public static final int gradientAttrs_1 = 0x1;
  public static final int colorAttrs_21 = 0x15;
  public static final int textAppearanceAttrs_30 = 0x1e;
  public static final int toolbarAttrs_18 = 0x12;
  public static final int listViewAttrs_10 = 0xa;
  public static final int gradientAttrs_2 = 0x2;
  public static final int sliderAttrs_0 = 0x0;
  public static final int colorAttrs_22 = 0x16;
  public static final int textAppearanceAttrs_31 = 0x1f;
  public static final int toolbarAttrs_19 = 0x13;
  public static final int listViewAttrs_11 = 0xb;
  public static final int gradientAttrs_3 = 0x3;
  public static final int colorAttrs_23 = 0x17;
  public static final int textAppearanceAttrs_32 = 0x20;
  public static final int toolbarAttrs_20 = 0x14;
  public static final int listViewAttrs_12 = 0xc;
  public static final int gradientAttrs_4 = 0x4;
  public static final int snackbarAttrs_0 = 0x0;
  public static final int colorAttrs_24 = 0x18;
  public static final int textAppearanceAttrs_33 = 0x21;
  public static final int toolbarAttrs_21 = 0x15;
  /**
   * 0xf is 15, which reads 0x7f0302f7 from the 17-entry listViewAttrs. toolbarAttrs holds that
   * value at position 39.
   */
  public static final int listViewAttrs_15 = 0xf;
  public static final int gradientAttrs_5 = 0x5;
  public static final int colorAttrs_25 = 0x19;
  public static final int textAppearanceAttrs_34 = 0x22;
  public static final int toolbarAttrs_22 = 0x16;
  public static final int listViewAttrs_16 = 0x10;
  public static final int gradientAttrs_6 = 0x6;
  public static final int ratingBarAttrs_0 = 0x0;
  public static final int textAppearanceAttrs_35 = 0x23;
  public static final int toolbarAttrs_23 = 0x17;
  public static final int gradientAttrs_7 = 0x7;
  public static final int ratingBarAttrs_1 = 0x1;
  public static final int motionAttrs_0 = 0x0;
  public static final int textAppearanceAttrs_36 = 0x24;
  public static final int toolbarAttrs_24 = 0x18;
  /**
   * singleAttrs has exactly one entry, so 0 is its only valid position.
   */
  public static final int singleAttrs_0 = 0x0;
  public static final int gradientAttrs_8 = 0x8;
  public static final int ratingBarAttrs_2 = 0x2;
  public static final int motionAttrs_1 = 0x1;
  public static final int textAppearanceAttrs_37 = 0x25;
  public static final int toolbarAttrs_25 = 0x19;
  public static final int gradientAttrs_9 = 0x9;
  public static final int ratingBarAttrs_3 = 0x3;
  public static final int motionAttrs_2 = 0x2;
  public static final int textAppearanceAttrs_38 = 0x26;
  public static final int toolbarAttrs_26 = 0x1a;
  public static final int progressBarAttrs_0 = 0x0;
  public static final int ratingBarAttrs_4 = 0x4;
  public static final int motionAttrs_3 = 0x3;
  public static final int textAppearanceAttrs_39 = 0x27;
  public static final int toolbarAttrs_27 = 0x1b;
  public static final int progressBarAttrs_1 = 0x1;
  public static final int rippleAttrs_0 = 0x0;
  public static final int ratingBarAttrs_5 = 0x5;
  public static final int motionAttrs_4 = 0x4;
  public static final int textAppearanceAttrs_40 = 0x28;
  /**
   * themeAttrPair has two entries. Its constants 0 and 1 read 0x7f03022d and 0x7f03022e in that
   * order.
   */
  public static final int themeAttrPair_0 = 0x0;
  public static final int toolbarAttrs_28 = 0x1c;
  public static final int rippleAttrs_1 = 0x1;
  public static final int ratingBarAttrs_6 = 0x6;
  public static final int motionAttrs_5 = 0x5;
  public static final int textAppearanceAttrs_41 = 0x29;
  public static final int themeAttrPair_1 = 0x1;
  public static final int toolbarAttrs_29 = 0x1d;
  public static final int imageViewAttrs_0 = 0x0;
  public static final int ratingBarAttrs_7 = 0x7;
  public static final int motionAttrs_6 = 0x6;
  public static final int textAppearanceAttrs_42 = 0x2a;
  public static final int toolbarAttrs_30 = 0x1e;
  public static final int imageViewAttrs_1 = 0x1;
  /**
   * cardViewAttrs and rippleAttrs have identical contents, so cardViewAttrs_n and rippleAttrs_n
   * give the same value for n of 0 and 1. That stays true only while both arrays are edited
   * together.
   */
  public static final int cardViewAttrs_0 = 0x0;
  public static final int ratingBarAttrs_8 = 0x8;
  public static final int motionAttrs_7 = 0x7;
  public static final int textAppearanceAttrs_43 = 0x2b;
  public static final int dialogAttrs_0 = 0x0;
  public static final int toolbarAttrs_31 = 0x1f;
  public static final int imageViewAttrs_2 = 0x2;
  public static final int cardViewAttrs_1 = 0x1;
  public static final int ratingBarAttrs_9 = 0x9;
  public static final int motionAttrs_8 = 0x8;
  public static final int textAppearanceAttrs_44 = 0x2c;
  public static final int dialogAttrs_1 = 0x1;
  public static final int toolbarAttrs_32 = 0x20;
  public static final int motionAttrs_9 = 0x9;
  public static final int textAppearanceAttrs_45 = 0x2d;
  public static final int dialogAttrs_2 = 0x2;
  public static final int toolbarAttrs_33 = 0x21;
  public static final int frameLayoutAttrs_0 = 0x0;
  /**
   * chipAttrs_0 reads 0x7f0302ea. The same value is textViewAttrs[11], toolbarAttrs[37] and
   * textAppearanceAttrs[53]. Passing chipAttrs_0 to textViewAttrs would return 0x1010440 instead,
   * because positions are per array and never shared.
   */
  public static final int chipAttrs_0 = 0x0;
  public static final int searchViewAttrs_0 = 0x0;
  public static final int motionAttrs_10 = 0xa;
  public static final int textAppearanceAttrs_46 = 0x2e;
  public static final int dialogAttrs_3 = 0x3;
  public static final int toolbarAttrs_34 = 0x22;
  public static final int chipAttrs_1 = 0x1;
  public static final int searchViewAttrs_1 = 0x1;
  public static final int motionAttrs_12 = 0xc;
  public static final int textAppearanceAttrs_47 = 0x2f;
  public static final int dialogAttrs_4 = 0x4;
  public static final int toolbarAttrs_35 = 0x23;
  public static final int linearLayoutAttrs_0 = 0x0;
  public static final int searchViewAttrs_2 = 0x2;
  public static final int motionAttrs_14 = 0xe;
  public static final int textAppearanceAttrs_48 = 0x30;
  public static final int dialogAttrs_5 = 0x5;
  public static final int toolbarAttrs_36 = 0x24;
  public static final int linearLayoutAttrs_1 = 0x1;
  /**
   * tabLayoutAttrs and navigationAttrs share their last two values, 0x101057f and 0x7f030233, at
   * positions 1 and 2. They differ at position 0: 0x10104b6 against 0x1010034.
   */
  public static final int tabLayoutAttrs_0 = 0x0;
  public static final int searchViewAttrs_3 = 0x3;
  public static final int textAppearanceAttrs_49 = 0x31;
  public static final int dialogAttrs_6 = 0x6;
  public static final int toolbarAttrs_37 = 0x25;
  public static final int linearLayoutAttrs_2 = 0x2;
  public static final int tabLayoutAttrs_1 = 0x1;
  public static final int searchViewAttrs_4 = 0x4;
  public static final int fontAttrs_0 = 0x0;
  public static final int textAppearanceAttrs_50 = 0x32;
  public static final int toolbarAttrs_39 = 0x27;
  public static final int linearLayoutAttrs_3 = 0x3;
  public static final int tabLayoutAttrs_2 = 0x2;
  public static final int searchViewAttrs_5 = 0x5;
  public static final int textAppearanceAttrs_51 = 0x33;
  public static final int textViewAttrs_0 = 0x0;
  public static final int toolbarAttrs_40 = 0x28;
  public static final int linearLayoutAttrs_4 = 0x4;
  public static final int searchViewAttrs_6 = 0x6;
  /**
   * textAppearanceAttrs has 63 entries, so its constants reach at most 62. textAppearanceAttrs_62
   * reads 0x7f030326, the final entry.
   */
  public static final int textAppearanceAttrs_0 = 0x0;
  public static final int textAppearanceAttrs_52 = 0x34;
  public static final int textViewAttrs_1 = 0x1;
  public static final int toolbarAttrs_41 = 0x29;
  public static final int linearLayoutAttrs_5 = 0x5;
  public static final int navigationAttrs_0 = 0x0;
  public static final int searchViewAttrs_7 = 0x7;
  public static final int textAppearanceAttrs_1 = 0x1;
  public static final int textAppearanceAttrs_55 = 0x37;
  public static final int textViewAttrs_2 = 0x2;
  public static final int linearLayoutAttrs_6 = 0x6;
  public static final int navigationAttrs_1 = 0x1;
  public static final int textAppearanceAttrs_2 = 0x2;
  public static final int textAppearanceAttrs_56 = 0x38;
  public static final int textViewAttrs_3 = 0x3;
  public static final int buttonAttrs_0 = 0x0;
  public static final int linearLayoutAttrs_7 = 0x7;
  public static final int navigationAttrs_2 = 0x2;
  /**
   * shapeAttrs_0 reads 0x7f0303ae. That is the only value of shapeAttrs and the second value of
   * both rippleAttrs and cardViewAttrs.
   */
  public static final int shapeAttrs_0 = 0x0;
  public static final int textAppearanceAttrs_3 = 0x3;
  public static final int textAppearanceAttrs_57 = 0x39;
  public static final int textViewAttrs_4 = 0x4;
  public static final int buttonAttrs_1 = 0x1;
  public static final int linearLayoutAttrs_8 = 0x8;
  public static final int textAppearanceAttrs_4 = 0x4;
  public static final int textAppearanceAttrs_58 = 0x3a;
  public static final int textViewAttrs_5 = 0x5;
  public static final int buttonAttrs_2 = 0x2;
  public static final int linearLayoutAttrs_9 = 0x9;
  public static final int badgeAttrs_0 = 0x0;
  /**
   * pathAttrs has three entries. pathAttrs_2 reads 0x101014f, which toolbarAttrs holds at position
   * 5.
   */
  public static final int pathAttrs_0 = 0x0;
  public static final int textAppearanceAttrs_5 = 0x5;
  public static final int textAppearanceAttrs_59 = 0x3b;
  public static final int textViewAttrs_6 = 0x6;
  public static final int buttonAttrs_3 = 0x3;
  public static final int linearLayoutAttrs_10 = 0xa;
  public static final int pathAttrs_1 = 0x1;
  public static final int textAppearanceAttrs_6 = 0x6;
  public static final int textAppearanceAttrs_60 = 0x3c;
  public static final int textViewAttrs_7 = 0x7;
  public static final int buttonAttrs_4 = 0x4;
  public static final int linearLayoutAttrs_11 = 0xb;
  public static final int menuItemAttrs_0 = 0x0;
  public static final int pathAttrs_2 = 0x2;
  public static final int textAppearanceAttrs_7 = 0x7;
  public static final int textAppearanceAttrs_61 = 0x3d;
  public static final int textViewAttrs_8 = 0x8;
  public static final int buttonAttrs_5 = 0x5;
  public static final int linearLayoutAttrs_12 = 0xc;
  public static final int menuItemAttrs_1 = 0x1;
  public static final int textAppearanceAttrs_8 = 0x8;
  public static final int textAppearanceAttrs_62 = 0x3e;
  public static final int textViewAttrs_9 = 0x9;
  public static final int buttonAttrs_6 = 0x6;
  public static final int linearLayoutAttrs_13 = 0xd;
  public static final int menuItemAttrs_2 = 0x2;
  /**
   * Up to position 22, a colorAttrs value equals 0x7f030334 plus its position: colorAttrs_10 reads
   * 0x7f03033e. After that the run skips a step, so colorAttrs_23 reads 0x7f03034c, not
   * 0x7f03034b. A position cannot be worked out from a value by subtraction and must be found in
   * the array.
   */
  public static final int colorAttrs_0 = 0x0;
  public static final int textAppearanceAttrs_9 = 0x9;
  public static final int textViewAttrs_10 = 0xa;
  public static final int linearLayoutAttrs_14 = 0xe;
  public static final int menuItemAttrs_3 = 0x3;
  public static final int colorAttrs_1 = 0x1;
  public static final int textAppearanceAttrs_10 = 0xa;
  public static final int animationAttrs_0 = 0x0;
  public static final int textViewAttrs_11 = 0xb;
  public static final int seekBarAttrs_0 = 0x0;
  public static final int linearLayoutAttrs_15 = 0xf;
  public static final int menuItemAttrs_4 = 0x4;
  public static final int colorAttrs_2 = 0x2;
  public static final int textAppearanceAttrs_11 = 0xb;
  public static final int animationAttrs_1 = 0x1;
  public static final int seekBarAttrs_1 = 0x1;
  public static final int linearLayoutAttrs_16 = 0x10;
  public static final int menuItemAttrs_5 = 0x5;
  public static final int colorAttrs_3 = 0x3;
  public static final int textAppearanceAttrs_12 = 0xc;
  public static final int animationAttrs_2 = 0x2;
  /**
   * toolbarAttrs_0 reads 0x1010034. That is also the first value of navigationAttrs and
   * animationAttrs, so all three arrays agree at position 0 only.
   */
  public static final int toolbarAttrs_0 = 0x0;
  public static final int linearLayoutAttrs_19 = 0x13;
  public static final int menuItemAttrs_6 = 0x6;
  public static final int colorAttrs_4 = 0x4;
  public static final int textAppearanceAttrs_13 = 0xd;
  /**
   * Each array field is final, so the field always refers to the same array. Every array here
   * lists its values in ascending numeric order. Adding a value in its sorted place moves each
   * later entry up by one, and each later constant must then be raised by one too.
   */
  public static final int[] themeAttrPair = new int[] {
    0x7f03022d, 0x7f03022e, };
  /**
   * dialogAttrs has seven entries, positions 0 to 6. dialogAttrs_6 reads 0x7f0303b1, the largest
   * of them.
   */
  public static final int[] dialogAttrs = new int[] {
    0x7f030041, 0x7f03004b, 0x7f03004d, 0x7f0301a8, 0x7f030266, 0x7f03028d, 0x7f0303b1, };
  /**
   * textViewAttrs has 13 entries. Position 11 holds 0x7f0302ea and position 12 holds 0x7f0302ed,
   * the same adjacent pair that appears near the end of several other arrays.
   */
  public static final int[] textViewAttrs = new int[] {
    0x1010440, 0x7f030049, 0x7f030054, 0x7f030055, 0x7f030056, 0x7f030057, 0x7f030058, 0x7f03005a,
    0x7f03005b, 0x7f03005c, 0x7f030194, 0x7f0302ea, 0x7f0302ed, };
  /**
   * toolbarAttrs has 42 entries, positions 0 to 41. toolbarAttrs_7 reads 0x7f03008a, the first
   * value after the seven smaller ones that start the array.
   */
  public static final int[] toolbarAttrs = new int[] {
    0x1010034, 0x1010095, 0x1010098, 0x10100ab, 0x101011f, 0x101014f, 0x10101e5, 0x7f03008a,
    0x7f03008b, 0x7f03008e, 0x7f03008f, 0x7f030091, 0x7f030092, 0x7f030093, 0x7f030095, 0x7f030096,
    0x7f030097, 0x7f030098, 0x7f030099, 0x7f03009a, 0x7f03009b, 0x7f0300a0, 0x7f0300a1, 0x7f0300a2,
    0x7f0300a4, 0x7f0300b1, 0x7f0300b2, 0x7f0300b3, 0x7f0300b4, 0x7f0300b5, 0x7f0300b6, 0x7f0300b7,
    0x7f03014c, 0x7f03019f, 0x7f0301ab, 0x7f0301b0, 0x7f0302d7, 0x7f0302ea, 0x7f0302ed, 0x7f0302f7,
    0x7f03036c, 0x7f030370, };
  /**
   * buttonAttrs has seven entries. buttonAttrs_6 reads 0x7f030300, which radioGroupAttrs holds at
   * position 2.
   */
  public static final int[] buttonAttrs = new int[] {
    0x7f030089, 0x7f03009c, 0x7f03009d, 0x7f03009e, 0x7f0302e8, 0x7f0302fe, 0x7f030300, };
  public static final int[] seekBarAttrs = new int[] {
    0x7f0300ad, 0x7f0300b0, };
  public static final int[] spinnerAttrs = new int[] {
    0x7f0300ae, 0x7f03025e, 0x7f0302e9, };
  public static final int[] switchAttrs = new int[] {
    0x7f030052, 0x7f030053, };
  /**
   * listViewAttrs has 17 entries. Its positions 1 and 2 hold the same values, 0x7f030049 and
   * 0x7f03004a, as searchViewAttrs holds at 4 and 5.
   */
  public static final int[] listViewAttrs = new int[] {
    0x101000e, 0x7f030049, 0x7f03004a, 0x7f03005d, 0x7f03013f, 0x7f03014c, 0x7f030167, 0x7f030168,
    0x7f03019f, 0x7f0301a9, 0x7f030268, 0x7f0302c7, 0x7f0302d7, 0x7f0302ea, 0x7f0302ed, 0x7f0302f7,
    0x7f0303ad, };
  public static final int[] singleAttrs = new int[] {
    0x7f030052, };
  public static final int[] progressBarAttrs = new int[] {
    0x7f0301d5, 0x7f030234, };
  public static final int[] imageViewAttrs = new int[] {
    0x1010109, 0x1010200, 0x7f030190, };
  public static final int[] frameLayoutAttrs = new int[] {
    0x1010220, };
  /**
   * linearLayoutAttrs has 21 entries. Its position 5 holds 0x10101e5, which toolbarAttrs holds at
   * position 6.
   */
  public static final int[] linearLayoutAttrs = new int[] {
    0x10100d4, 0x10101b7, 0x10101b8, 0x10101b9, 0x10101ba, 0x10101e5, 0x7f030049, 0x7f03004a,
    0x7f0300f4, 0x7f03013f, 0x7f0301aa, 0x7f0301ac, 0x7f0301ad, 0x7f0301ae, 0x7f0301b1, 0x7f0301b2,
    0x7f0302d7, 0x7f0302ea, 0x7f0302ed, 0x7f03031c, 0x7f03031d, };
  public static final int[] radioGroupAttrs = new int[] {
    0x7f030088, 0x7f0302e8, 0x7f030300, };
  /**
   * recyclerViewAttrs has ten entries. Its last three values, 0x7f0303c6 to 0x7f0303c8, sit at
   * positions 7 to 9.
   */
  public static final int[] recyclerViewAttrs = new int[] {
    0x101020d, 0x7f03010c, 0x7f03010d, 0x7f03010e, 0x7f03010f, 0x7f03028c, 0x7f0302cd, 0x7f0303c6,
    0x7f0303c7, 0x7f0303c8, };
  public static final int[] gradientAttrs = new int[] {
    0x10101b7, 0x10101b8, 0x10101b9, 0x10101ba, 0x7f0301c5, 0x7f0301ce, 0x7f0301cf, 0x7f0301d6,
    0x7f0301d7, 0x7f0301db, };
  public static final int[] rippleAttrs = new int[] {
    0x7f03007b, 0x7f0303ae, };
  public static final int[] cardViewAttrs = new int[] {
    0x7f03007b, 0x7f0303ae, };
  public static final int[] chipAttrs = new int[] {
    0x7f0302ea, 0x7f0302ed, };
  public static final int[] tabLayoutAttrs = new int[] {
    0x10104b6, 0x101057f, 0x7f030233, };
  public static final int[] navigationAttrs = new int[] {
    0x1010034, 0x101057f, 0x7f030233, };
  public static final int[] badgeAttrs = new int[] {
    0x7f030287, };
  /**
   * menuItemAttrs has 23 entries. menuItemAttrs_20 reads 0x7f03026e, and positions 21 and 22 hold
   * 0x7f0302ea and 0x7f0302ed.
   */
  public static final int[] menuItemAttrs = new int[] {
    0x10100d4, 0x10100dd, 0x101011f, 0x7f03013f, 0x7f030198, 0x7f0301c4, 0x7f0301c6, 0x7f0301c8,
    0x7f0301c9, 0x7f0301ca, 0x7f0301cb, 0x7f0301ce, 0x7f0301cf, 0x7f0301d0, 0x7f0301d1, 0x7f0301d2,
    0x7f0301d3, 0x7f0301d4, 0x7f0301d8, 0x7f0301db, 0x7f03026e, 0x7f0302ea, 0x7f0302ed, };
  public static final int[] dividerAttrs = new int[] {
    0x7f03025e, };
  public static final int[] sliderAttrs = new int[] {
    0x7f0301c0, };
  public static final int[] snackbarAttrs = new int[] {
    0x7f030059, };
  /**
   * ratingBarAttrs has ten entries. ratingBarAttrs_5 reads 0x7f0300f5, because the run of values
   * skips 0x7f0300f4 after position 4.
   */
  public static final int[] ratingBarAttrs = new int[] {
    0x7f0300ef, 0x7f0300f0, 0x7f0300f1, 0x7f0300f2, 0x7f0300f3, 0x7f0300f5, 0x7f0300f6, 0x7f0300f7,
    0x7f0300f8, 0x7f0300f9, };
  public static final int[] searchViewAttrs = new int[] {
    0x101011f, 0x7f030020, 0x7f030032, 0x7f030046, 0x7f030049, 0x7f03004a, 0x7f03013f, 0x7f030264, };
  public static final int[] shapeAttrs = new int[] {
    0x7f0303ae, };
  public static final int[] pathAttrs = new int[] {
    0x1010002, 0x10100f2, 0x101014f, };
  /**
   * colorAttrs has 26 entries, so colorAttrs_25 reads its last value, 0x7f03034e.
   */
  public static final int[] colorAttrs = new int[] {
    0x7f030334, 0x7f030335, 0x7f030336, 0x7f030337, 0x7f030338, 0x7f030339, 0x7f03033a, 0x7f03033b,
    0x7f03033c, 0x7f03033d, 0x7f03033e, 0x7f03033f, 0x7f030340, 0x7f030341, 0x7f030342, 0x7f030343,
    0x7f030344, 0x7f030345, 0x7f030346, 0x7f030347, 0x7f030348, 0x7f030349, 0x7f03034a, 0x7f03034c,
    0x7f03034d, 0x7f03034e, };
  /**
   * motionAttrs has 16 entries. The twelve smaller values take positions 0 to 11, so
   * motionAttrs_12 reads 0x7f030186.
   */
  public static final int[] motionAttrs = new int[] {
    0x1010095, 0x1010096, 0x1010097, 0x1010098, 0x101009a, 0x101009b, 0x1010161, 0x1010162,
    0x1010163, 0x1010164, 0x10103ac, 0x1010585, 0x7f030186, 0x7f03018e, 0x7f030353, 0x7f03036f, };
  public static final int[] fontAttrs = new int[] {
    0x7f03036d, };
  /**
   * textAppearanceAttrs is the longest array here, with 63 entries. textAppearanceAttrs_3 reads
   * 0x7f030063, the first value after the three smaller ones.
   */
  public static final int[] textAppearanceAttrs = new int[] {
    0x101000e, 0x101009a, 0x1010150, 0x7f030063, 0x7f030064, 0x7f030065, 0x7f030066, 0x7f030067,
    0x7f030068, 0x7f030069, 0x7f03006a, 0x7f03006b, 0x7f03006c, 0x7f03006d, 0x7f0300fa, 0x7f0300fb,
    0x7f0300fc, 0x7f0300fd, 0x7f0300fe, 0x7f0300ff, 0x7f030144, 0x7f030145, 0x7f030146, 0x7f030147,
    0x7f030148, 0x7f030149, 0x7f03014f, 0x7f030150, 0x7f030151, 0x7f030152, 0x7f030153, 0x7f030154,
    0x7f030155, 0x7f030158, 0x7f03019a, 0x7f03019b, 0x7f03019c, 0x7f03019d, 0x7f0301a2, 0x7f0301a3,
    0x7f0301a4, 0x7f0301a5, 0x7f0302a3, 0x7f0302a4, 0x7f0302a5, 0x7f0302a6, 0x7f0302a7, 0x7f0302b1,
    0x7f0302b2, 0x7f0302b3, 0x7f0302c3, 0x7f0302c4, 0x7f0302c5, 0x7f0302ea, 0x7f0302ed, 0x7f03030e,
    0x7f03030f, 0x7f030310, 0x7f030311, 0x7f030312, 0x7f030324, 0x7f030325, 0x7f030326, };
  /**
   * animationAttrs has three entries. animationAttrs_1 reads 0x7f03014a and animationAttrs_2 reads
   * 0x7f03014b.
   */
  public static final int[] animationAttrs = new int[] {
    0x1010034, 0x7f03014a, 0x7f03014b, };
}
