/*
 * Holds int id constants for drawables in one final class with no methods: an uppercase and a
 * lowercase group for each letter, each with a plain constant plus numbered variants, and a
 * closing group of nine constants copied from other fields. Callers only read these public static
 * finals, and nothing here is computed or changed at run time. The literal ones are compile-time
 * constants, so Java inlines them into the classes that read them, and a changed value reaches
 * those classes only when they are recompiled.
 */
package de.valvidex.render;

// Resource ids
public final class DrawableResourceIds {

	/**
	 * Within each uppercase letter, the plain id and variants 0 to 3 step by 0x34 (52), because
	 * every numbered column holds 26 lowercase then 26 uppercase entries. For A: the plain id is
	 * 0x7f080122, A0 is 0x122 + 0x34 = 0x156, then A1 is 0x18a, A2 0x1be and A3 0x1f2. The stride
	 * from the plain id through variant 3 holds for every letter except lowercase a's plain id and
	 * the uppercase U to Z variant 3.
	 */
	public final static int spriteUpperA = 0x7f080122;
	public final static int spriteUpperA0 = 0x7f080156;
	public final static int spriteUpperA1 = 0x7f08018a;
	public final static int spriteUpperA2 = 0x7f0801be;
	public final static int spriteUpperA3 = 0x7f0801f2;
	/**
	 * Variant 4 does not follow the stride. A4 is 0x7f080420, and the uppercase variant 4 ids run
	 * one apart from A4 to M4 (0x420 to 0x42c), directly after lowercase z4 at 0x41f.
	 */
	public final static int spriteUpperA4 = 0x7f080420;

	/**
	 * Adjacent letters differ by exactly one in each column: B is 0x123 against A's 0x122, and B0
	 * is 0x157 against A0's 0x156. So the uppercase plain ids run from 0x122 for A to 0x13b for Z.
	 */
	public final static int spriteUpperB = 0x7f080123;
	public final static int spriteUpperB0 = 0x7f080157;
	public final static int spriteUpperB1 = 0x7f08018b;
	public final static int spriteUpperB2 = 0x7f0801bf;
	public final static int spriteUpperB3 = 0x7f0801f3;
	public final static int spriteUpperB4 = 0x7f080421;

	/**
	 * Columns 0 and 3 continue from lowercase into uppercase without a gap: z0 is 0x155 and A0 is
	 * 0x156, while z3 is 0x7f0801f1 and A3 is 0x1f2.
	 */
	public final static int spriteUpperC = 0x7f080124;
	public final static int spriteUpperC0 = 0x7f080158;
	public final static int spriteUpperC1 = 0x7f08018c;
	public final static int spriteUpperC2 = 0x7f0801c0;
	public final static int spriteUpperC3 = 0x7f0801f4;
	public final static int spriteUpperC4 = 0x7f080422;

	public final static int spriteUpperD = 0x7f080125;
	public final static int spriteUpperD0 = 0x7f080159;
	public final static int spriteUpperD1 = 0x7f08018d;
	public final static int spriteUpperD2 = 0x7f0801c1;
	public final static int spriteUpperD3 = 0x7f0801f5;
	public final static int spriteUpperD4 = 0x7f080423;
	
	public final static int spriteUpperE = 0x7f080126;
	public final static int spriteUpperE0 = 0x7f08015a;
	public final static int spriteUpperE1 = 0x7f08018e;
	public final static int spriteUpperE2 = 0x7f0801c2;
	public final static int spriteUpperE3 = 0x7f0801f6;
	public final static int spriteUpperE4 = 0x7f080424;
	
	public final static int spriteUpperF = 0x7f080127;
	public final static int spriteUpperF0 = 0x7f08015b;
	public final static int spriteUpperF1 = 0x7f08018f;
	public final static int spriteUpperF2 = 0x7f0801c3;
	public final static int spriteUpperF3 = 0x7f0801f7;
	public final static int spriteUpperF4 = 0x7f080425;
	
	/**
	 * Worked example of the stride: G is 0x128, and G0 to G3 are 0x15c, 0x190, 0x1c4 and 0x1f8,
	 * each 0x34 apart. G4 is 0x426, six above A4's 0x420, because G is six letters after A.
	 */
	public final static int spriteUpperG = 0x7f080128;
	public final static int spriteUpperG0 = 0x7f08015c;
	public final static int spriteUpperG1 = 0x7f080190;
	public final static int spriteUpperG2 = 0x7f0801c4;
	public final static int spriteUpperG3 = 0x7f0801f8;
	public final static int spriteUpperG4 = 0x7f080426;
	
	public final static int spriteUpperH = 0x7f080129;
	public final static int spriteUpperH0 = 0x7f08015d;
	public final static int spriteUpperH1 = 0x7f080191;
	public final static int spriteUpperH2 = 0x7f0801c5;
	public final static int spriteUpperH3 = 0x7f0801f9;
	public final static int spriteUpperH4 = 0x7f080427;
	
	public final static int spriteUpperI = 0x7f08012a;
	public final static int spriteUpperI0 = 0x7f08015e;
	public final static int spriteUpperI1 = 0x7f080192;
	public final static int spriteUpperI2 = 0x7f0801c6;
	public final static int spriteUpperI3 = 0x7f0801fa;
	public final static int spriteUpperI4 = 0x7f080428;
	
	public final static int spriteUpperJ = 0x7f08012b;
	public final static int spriteUpperJ0 = 0x7f08015f;
	public final static int spriteUpperJ1 = 0x7f080193;
	public final static int spriteUpperJ2 = 0x7f0801c7;
	public final static int spriteUpperJ3 = 0x7f0801fb;
	public final static int spriteUpperJ4 = 0x7f080429;
	
	public final static int spriteUpperK = 0x7f08012c;
	public final static int spriteUpperK0 = 0x7f080160;
	public final static int spriteUpperK1 = 0x7f080194;
	public final static int spriteUpperK2 = 0x7f0801c8;
	public final static int spriteUpperK3 = 0x7f0801fc;
	public final static int spriteUpperK4 = 0x7f08042a;
	
	public final static int spriteUpperL = 0x7f08012d;
	public final static int spriteUpperL0 = 0x7f080161;
	public final static int spriteUpperL1 = 0x7f080195;
	public final static int spriteUpperL2 = 0x7f0801c9;
	public final static int spriteUpperL3 = 0x7f0801fd;
	public final static int spriteUpperL4 = 0x7f08042b;
	
	public final static int spriteUpperM = 0x7f08012e;
	public final static int spriteUpperM0 = 0x7f080162;
	public final static int spriteUpperM1 = 0x7f080196;
	public final static int spriteUpperM2 = 0x7f0801ca;
	public final static int spriteUpperM3 = 0x7f0801fe;
	/**
	 * M4 at 0x7f08042c is the highest literal in this class and ends the uppercase variant 4 run.
	 */
	public final static int spriteUpperM4 = 0x7f08042c;
	
	/**
	 * From N to Z, each uppercase group stops at variant 3 and has no suffix 4 constant. Any table
	 * indexed by variant must treat 4 as absent for these letters, unlike A to M and every
	 * lowercase letter.
	 */
	public final static int spriteUpperN = 0x7f08012f;
	public final static int spriteUpperN0 = 0x7f080163;
	public final static int spriteUpperN1 = 0x7f080197;
	public final static int spriteUpperN2 = 0x7f0801cb;
	public final static int spriteUpperN3 = 0x7f0801ff;
	
	public final static int spriteUpperO = 0x7f080130;
	public final static int spriteUpperO0 = 0x7f080164;
	public final static int spriteUpperO1 = 0x7f080198;
	public final static int spriteUpperO2 = 0x7f0801cc;
	public final static int spriteUpperO3 = 0x7f080200;
	
	public final static int spriteUpperP = 0x7f080131;
	public final static int spriteUpperP0 = 0x7f080165;
	public final static int spriteUpperP1 = 0x7f080199;
	public final static int spriteUpperP2 = 0x7f0801cd;
	public final static int spriteUpperP3 = 0x7f080201;
	
	public final static int spriteUpperQ = 0x7f080132;
	public final static int spriteUpperQ0 = 0x7f080166;
	public final static int spriteUpperQ1 = 0x7f08019a;
	public final static int spriteUpperQ2 = 0x7f0801ce;
	public final static int spriteUpperQ3 = 0x7f080202;
	
	public final static int spriteUpperR = 0x7f080133;
	public final static int spriteUpperR0 = 0x7f080167;
	public final static int spriteUpperR1 = 0x7f08019b;
	public final static int spriteUpperR2 = 0x7f0801cf;
	public final static int spriteUpperR3 = 0x7f080203;
	
	public final static int spriteUpperS = 0x7f080134;
	public final static int spriteUpperS0 = 0x7f080168;
	public final static int spriteUpperS1 = 0x7f08019c;
	public final static int spriteUpperS2 = 0x7f0801d0;
	public final static int spriteUpperS3 = 0x7f080204;
	
	public final static int spriteUpperT = 0x7f080135;
	public final static int spriteUpperT0 = 0x7f080169;
	public final static int spriteUpperT1 = 0x7f08019d;
	public final static int spriteUpperT2 = 0x7f0801d1;
	/**
	 * T3 at 0x205 ends the unbroken variant 3 run that begins at lowercase a3, 0x1d8. That run
	 * covers 26 lowercase and 20 uppercase entries, so 0x1d8 + 45 = 0x205.
	 */
	public final static int spriteUpperT3 = 0x7f080205;
	
	public final static int spriteUpperU = 0x7f080136;
	public final static int spriteUpperU0 = 0x7f08016a;
	public final static int spriteUpperU1 = 0x7f08019e;
	public final static int spriteUpperU2 = 0x7f0801d2;
	/**
	 * From U3 on, the variant 3 ids leave that run. U3 is 0x347, and V3 to Z3 are 0x349, 0x352,
	 * 0x367, 0x370 and 0x375. These ids cannot be derived from T3 by adding a letter offset; each
	 * must be read from its literal.
	 */
	public final static int spriteUpperU3 = 0x7f080347;
	
	public final static int spriteUpperV = 0x7f080137;
	public final static int spriteUpperV0 = 0x7f08016b;
	public final static int spriteUpperV1 = 0x7f08019f;
	public final static int spriteUpperV2 = 0x7f0801d3;
	public final static int spriteUpperV3 = 0x7f080349;
	
	public final static int spriteUpperW = 0x7f080138;
	public final static int spriteUpperW0 = 0x7f08016c;
	public final static int spriteUpperW1 = 0x7f0801a0;
	public final static int spriteUpperW2 = 0x7f0801d4;
	public final static int spriteUpperW3 = 0x7f080352;
	
	public final static int spriteUpperX = 0x7f080139;
	public final static int spriteUpperX0 = 0x7f08016d;
	public final static int spriteUpperX1 = 0x7f0801a1;
	public final static int spriteUpperX2 = 0x7f0801d5;
	public final static int spriteUpperX3 = 0x7f080367;
	
	public final static int spriteUpperY = 0x7f08013a;
	public final static int spriteUpperY0 = 0x7f08016e;
	public final static int spriteUpperY1 = 0x7f0801a2;
	public final static int spriteUpperY2 = 0x7f0801d6;
	public final static int spriteUpperY3 = 0x7f080370;
	
	public final static int spriteUpperZ = 0x7f08013b;
	public final static int spriteUpperZ0 = 0x7f08016f;
	/**
	 * Z1 at 0x1a3 ends column 1, and lowercase a2 starts at 0x1a4. The numbered columns therefore
	 * sit back to back, each 52 entries wide, from a0 at 0x13c up to Z2 at 0x1d7.
	 */
	public final static int spriteUpperZ1 = 0x7f0801a3;
	public final static int spriteUpperZ2 = 0x7f0801d7;
	public final static int spriteUpperZ3 = 0x7f080375;
	
	/**
	 * The lowercase plain ids for b to z run from 0x109 to 0x121, one apart, and lead straight
	 * into uppercase A at 0x122. The id for a sits apart at 0x7f0800cd rather than just below b,
	 * so it is the only plain id that is not 0x34 below its variant 0.
	 */
	public final static int spriteLowerA = 0x7f0800cd;
	/**
	 * The variant 0 ids start directly after uppercase Z (0x13b): a0 is 0x13c and z0 is 0x155.
	 * Each later column for a lowercase letter is 0x34 higher, so a1 is 0x170, a2 0x1a4 and a3
	 * 0x1d8.
	 */
	public final static int spriteLowerA0 = 0x7f08013c;
	public final static int spriteLowerA1 = 0x7f080170;
	public final static int spriteLowerA2 = 0x7f0801a4;
	public final static int spriteLowerA3 = 0x7f0801d8;
	/**
	 * Lowercase variant 4 ids form separate runs away from the other columns. Ids a4 to g4 run
	 * from 0x37b to 0x382, with no 0x380 between e4 (0x37f) and f4 (0x381). Then h4 and i4 are
	 * 0x388 and 0x389, and j4 to z4 run one apart from 0x40f to 0x41f.
	 */
	public final static int spriteLowerA4 = 0x7f08037b;
	
	/**
	 * Every lowercase letter from a to z has six constants: the plain one and variants 0 to 4.
	 */
	public final static int spriteLowerB = 0x7f080109;
	public final static int spriteLowerB0 = 0x7f08013d;
	public final static int spriteLowerB1 = 0x7f080171;
	public final static int spriteLowerB2 = 0x7f0801a5;
	public final static int spriteLowerB3 = 0x7f0801d9;
	public final static int spriteLowerB4 = 0x7f08037c;
	
	public final static int spriteLowerC = 0x7f08010a;
	public final static int spriteLowerC0 = 0x7f08013e;
	public final static int spriteLowerC1 = 0x7f080172;
	public final static int spriteLowerC2 = 0x7f0801a6;
	public final static int spriteLowerC3 = 0x7f0801da;
	public final static int spriteLowerC4 = 0x7f08037d;
	
	public final static int spriteLowerD = 0x7f08010b;
	public final static int spriteLowerD0 = 0x7f08013f;
	public final static int spriteLowerD1 = 0x7f080173;
	public final static int spriteLowerD2 = 0x7f0801a7;
	public final static int spriteLowerD3 = 0x7f0801db;
	public final static int spriteLowerD4 = 0x7f08037e;
	public final static int spriteLowerE = 0x7f08010c;
	public final static int spriteLowerE0 = 0x7f080140;
	public final static int spriteLowerE1 = 0x7f080174;
	public final static int spriteLowerE2 = 0x7f0801a8;
	public final static int spriteLowerE3 = 0x7f0801dc;
	public final static int spriteLowerE4 = 0x7f08037f;
	public final static int spriteLowerF = 0x7f08010d;
	public final static int spriteLowerF0 = 0x7f080141;
	public final static int spriteLowerF1 = 0x7f080175;
	public final static int spriteLowerF2 = 0x7f0801a9;
	public final static int spriteLowerF3 = 0x7f0801dd;
	public final static int spriteLowerF4 = 0x7f080381;
	public final static int spriteLowerG = 0x7f08010e;
	public final static int spriteLowerG0 = 0x7f080142;
	public final static int spriteLowerG1 = 0x7f080176;
	public final static int spriteLowerG2 = 0x7f0801aa;
	public final static int spriteLowerG3 = 0x7f0801de;
	public final static int spriteLowerG4 = 0x7f080382;
	public final static int spriteLowerH = 0x7f08010f;
	public final static int spriteLowerH0 = 0x7f080143;
	public final static int spriteLowerH1 = 0x7f080177;
	public final static int spriteLowerH2 = 0x7f0801ab;
	public final static int spriteLowerH3 = 0x7f0801df;
	public final static int spriteLowerH4 = 0x7f080388;
	public final static int spriteLowerI = 0x7f080110;
	public final static int spriteLowerI0 = 0x7f080144;
	public final static int spriteLowerI1 = 0x7f080178;
	public final static int spriteLowerI2 = 0x7f0801ac;
	public final static int spriteLowerI3 = 0x7f0801e0;
	public final static int spriteLowerI4 = 0x7f080389;
	public final static int spriteLowerJ = 0x7f080111;
	public final static int spriteLowerJ0 = 0x7f080145;
	public final static int spriteLowerJ1 = 0x7f080179;
	public final static int spriteLowerJ2 = 0x7f0801ad;
	public final static int spriteLowerJ3 = 0x7f0801e1;
	public final static int spriteLowerJ4 = 0x7f08040f;
	public final static int spriteLowerK = 0x7f080112;
	public final static int spriteLowerK0 = 0x7f080146;
	public final static int spriteLowerK1 = 0x7f08017a;
	public final static int spriteLowerK2 = 0x7f0801ae;
	public final static int spriteLowerK3 = 0x7f0801e2;
	public final static int spriteLowerK4 = 0x7f080410;
	public final static int spriteLowerL = 0x7f080113;
	public final static int spriteLowerL0 = 0x7f080147;
	public final static int spriteLowerL1 = 0x7f08017b;
	public final static int spriteLowerL2 = 0x7f0801af;
	public final static int spriteLowerL3 = 0x7f0801e3;
	public final static int spriteLowerL4 = 0x7f080411;
	public final static int spriteLowerM = 0x7f080114;
	public final static int spriteLowerM0 = 0x7f080148;
	public final static int spriteLowerM1 = 0x7f08017c;
	public final static int spriteLowerM2 = 0x7f0801b0;
	public final static int spriteLowerM3 = 0x7f0801e4;
	public final static int spriteLowerM4 = 0x7f080412;
	/**
	 * Lowercase example: n is 0x115, then n0 is 0x149, n1 0x17d, n2 0x1b1 and n3 0x1e5, each step
	 * 0x34. n4 is 0x413, four above j4's 0x40f, because n is four letters after j.
	 */
	public final static int spriteLowerN = 0x7f080115;
	public final static int spriteLowerN0 = 0x7f080149;
	public final static int spriteLowerN1 = 0x7f08017d;
	public final static int spriteLowerN2 = 0x7f0801b1;
	public final static int spriteLowerN3 = 0x7f0801e5;
	public final static int spriteLowerN4 = 0x7f080413;
	public final static int spriteLowerO = 0x7f080116;
	public final static int spriteLowerO0 = 0x7f08014a;
	public final static int spriteLowerO1 = 0x7f08017e;
	public final static int spriteLowerO2 = 0x7f0801b2;
	public final static int spriteLowerO3 = 0x7f0801e6;
	public final static int spriteLowerO4 = 0x7f080414;
	public final static int spriteLowerP = 0x7f080117;
	public final static int spriteLowerP0 = 0x7f08014b;
	public final static int spriteLowerP1 = 0x7f08017f;
	public final static int spriteLowerP2 = 0x7f0801b3;
	public final static int spriteLowerP3 = 0x7f0801e7;
	public final static int spriteLowerP4 = 0x7f080415;
	public final static int spriteLowerQ = 0x7f080118;
	public final static int spriteLowerQ0 = 0x7f08014c;
	public final static int spriteLowerQ1 = 0x7f080180;
	public final static int spriteLowerQ2 = 0x7f0801b4;
	public final static int spriteLowerQ3 = 0x7f0801e8;
	public final static int spriteLowerQ4 = 0x7f080416;
	public final static int spriteLowerR = 0x7f080119;
	public final static int spriteLowerR0 = 0x7f08014d;
	public final static int spriteLowerR1 = 0x7f080181;
	public final static int spriteLowerR2 = 0x7f0801b5;
	public final static int spriteLowerR3 = 0x7f0801e9;
	public final static int spriteLowerR4 = 0x7f080417;
	public final static int spriteLowerS = 0x7f08011a;
	public final static int spriteLowerS0 = 0x7f08014e;
	public final static int spriteLowerS1 = 0x7f080182;
	public final static int spriteLowerS2 = 0x7f0801b6;
	public final static int spriteLowerS3 = 0x7f0801ea;
	public final static int spriteLowerS4 = 0x7f080418;
	public final static int spriteLowerT = 0x7f08011b;
	public final static int spriteLowerT0 = 0x7f08014f;
	public final static int spriteLowerT1 = 0x7f080183;
	public final static int spriteLowerT2 = 0x7f0801b7;
	public final static int spriteLowerT3 = 0x7f0801eb;
	public final static int spriteLowerT4 = 0x7f080419;
	public final static int spriteLowerU = 0x7f08011c;
	public final static int spriteLowerU0 = 0x7f080150;
	public final static int spriteLowerU1 = 0x7f080184;
	public final static int spriteLowerU2 = 0x7f0801b8;
	public final static int spriteLowerU3 = 0x7f0801ec;
	public final static int spriteLowerU4 = 0x7f08041a;
	public final static int spriteLowerV = 0x7f08011d;
	public final static int spriteLowerV0 = 0x7f080151;
	public final static int spriteLowerV1 = 0x7f080185;
	public final static int spriteLowerV2 = 0x7f0801b9;
	public final static int spriteLowerV3 = 0x7f0801ed;
	public final static int spriteLowerV4 = 0x7f08041b;
	public final static int spriteLowerW = 0x7f08011e;
	public final static int spriteLowerW0 = 0x7f080152;
	public final static int spriteLowerW1 = 0x7f080186;
	public final static int spriteLowerW2 = 0x7f0801ba;
	public final static int spriteLowerW3 = 0x7f0801ee;
	public final static int spriteLowerW4 = 0x7f08041c;
	public final static int spriteLowerX = 0x7f08011f;
	public final static int spriteLowerX0 = 0x7f080153;
	public final static int spriteLowerX1 = 0x7f080187;
	public final static int spriteLowerX2 = 0x7f0801bb;
	public final static int spriteLowerX3 = 0x7f0801ef;
	public final static int spriteLowerX4 = 0x7f08041d;
	public final static int spriteLowerY = 0x7f080120;
	public final static int spriteLowerY0 = 0x7f080154;
	public final static int spriteLowerY1 = 0x7f080188;
	public final static int spriteLowerY2 = 0x7f0801bc;
	public final static int spriteLowerY3 = 0x7f0801f0;
	public final static int spriteLowerY4 = 0x7f08041e;
	public final static int spriteLowerZ = 0x7f080121;
	public final static int spriteLowerZ0 = 0x7f080155;
	public final static int spriteLowerZ1 = 0x7f080189;
	public final static int spriteLowerZ2 = 0x7f0801bd;
	public final static int spriteLowerZ3 = 0x7f0801f1;
	public final static int spriteLowerZ4 = 0x7f08041f;
	


	/**
	 * The SDK's own images: placeholders of one solid shape each.
	 */
	public final static int arrowLeft = R.drawable.idnow_arrow_left;
	/**
	 * The nine constants in this group copy the values of other named fields instead of holding
	 * hex literals. None of the strides or runs above apply to them, and their numbers are only
	 * visible in the fields they copy.
	 */
	public final static int arrowRight = R.drawable.idnow_arrow_right;
	public final static int cancelButtonImage = R.drawable.idnow_cancel_button;
	public final static int faceOutline = R.drawable.idnow_face_outline;
	public final static int firstPageImage = R.drawable.idnow_first_page;
	public final static int secondPageImage = R.drawable.idnow_second_page;
	public final static int resultSuccessBackground = R.drawable.idnow_result_success_background;
	public final static int userFeedbackIcon = R.drawable.idnow_user_feedback_icon;
	public final static int countryFlag = R.drawable.idnow_country_flag;
}
