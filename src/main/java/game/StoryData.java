/*
 * Maps ten negative location ids to display names, scene backgrounds, portraits and dialogue
 * scripts, and also supplies fixed image resources and ending text. Every lookup switches over the
 * same id constants, and an id with no case gives null, or an empty string for the speaker label.
 * The dialogue and ending methods take no input besides the id. They read static fields of
 * GameCanvas such as storyScene, storyStep, menuChoice, the random rolls, stamina, gold and the
 * dice, so those fields must be set before the call, and a later change only shows up in the next
 * call. Each image getter calls ImageLoader.load with a resource key.
 */
package game;

import javax.microedition.lcdui.Image;

public class StoryData {

	/**
	 * The ten ids run from -1 to -10. They are final fields with constant initializers, so they
	 * count as constant expressions and can be case labels in the switches below, whether the
	 * switch is on an int or a byte. Changing one value changes which case every method here picks
	 * for it.
	 */
	final byte hallId = -1;
	final byte bedroomId = -2;
	final byte kitchenId = -3;
	final byte wuHomeId = -4;
	final byte drugStoreId = -5;
	final byte giftStoreId = -6;
	final byte cityGateId = -7;
	final byte lionTowerId = -8;
	final byte casinoId = -9;
	final byte peddlerId = -10;
	
	final int baseOffset = -100;

	/**
	 * Any id that is not one of the ten constants returns null, so the result needs a null check
	 * before it is drawn.
	 */
	public String getLocationName(int id) {
		String name = null;
		switch (id) {
			case hallId:
				name = "大厅";
	            break;
			case bedroomId:
				name = "卧室";
	            break;
			case kitchenId:
				name = "厨房";
	            break;
			case wuHomeId:
				name = "武家";
	            break;
			case drugStoreId:
				name = "药店";
	            break;
			case giftStoreId:
				name = "礼品店";
	            break;
			case cityGateId:
				name = "城门";
	            break;
			case lionTowerId:
				name = "狮子楼";
	            break;
			case casinoId:
				name = "赌场";
	            break;
			case peddlerId:
				name = "小贩";
	            break;
		}		
		return name;
	}

	/**
	 * The resource keys do not follow the constant names: the lion tower loads ScreenLion, the
	 * casino ScreenBet and the peddler ScreenPackman. Renaming an id therefore leaves its resource
	 * key unchanged. An unknown id returns null.
	 */
	public Image getSceneImage(int id) {
		Image img = null;
		switch (id) {
			case hallId:
				img = ImageLoader.load("ScreenHall");
				break;
			case bedroomId:
				img = ImageLoader.load("ScreenBedroom");
				break;
			case kitchenId:
				img = ImageLoader.load("ScreenKitchen");
				break;
			case wuHomeId:
				img = ImageLoader.load("ScreenWuHome");
				break;
			case giftStoreId:
				img = ImageLoader.load("ScreenGiftStore");
				break;
			case drugStoreId:
				img = ImageLoader.load("ScreenDrugStore");
				break;
			case lionTowerId:
				img = ImageLoader.load("ScreenLion");
				break;
			case cityGateId:
				img = ImageLoader.load("ScreenCitygate");
				break;
			case casinoId:
				img = ImageLoader.load("ScreenBet");
				break;
			case peddlerId:
				img = ImageLoader.load("ScreenPackman");
				break;
		}
		return img;
	}

	/**
	 * Only seven ids have a portrait. The Wu home, city gate and peddler ids, and any unknown id,
	 * return null. The hall and bedroom load the same key.
	 */
	public Image getPhotoImage(int id) {
		Image img = null;
		switch (id) {
			case hallId:
				img = ImageLoader.load("Photo_Pan");
				break;
			case bedroomId:
				img = ImageLoader.load("Photo_Pan");
				break;
			case kitchenId:
				img = ImageLoader.load("Photo_Chunmei");
				break;
			case drugStoreId:
				img = ImageLoader.load("Photo_Hejiu");
				break;
			case giftStoreId:
				img = ImageLoader.load("Photo_Wangpo");
				break;
			case lionTowerId:
				img = ImageLoader.load("Photo_Zhanggui");
				break;
			case casinoId:
				img = ImageLoader.load("Photo_Niuer");
				break;
		}
		return img;
	}

	/**
	 * The frame getters use the array-returning overload of ImageLoader.load. Each sheet passes
	 * its own pair of numbers: 50 and 50 here, 16 and 16 for the city and ground sheets, 20 and 30
	 * for the person and 34 and 20 for the bird.
	 */
	public Image[] getHeadFrames() {
		return ImageLoader
				.load("head", 50, 50);
	}
	
	public Image getAqiangImage() {
		return ImageLoader.load("aqiang");
	}

	public Image getBoardImage() {
		return ImageLoader.load("board");
	}

	public Image getArrowImage() {
		return ImageLoader.load("jiantou");
	}

	public Image getInfoBoardImage() {
		return ImageLoader.load("infoboard");
	}

	public Image[] getCityUpFrames() {
		return ImageLoader.load("cityUp", 16, 16);
	}

	public Image[] getCityDownFrames() {
		return ImageLoader.load("cityDown", 16, 16);
	}

	public Image[] getGroundFrames() {
		return ImageLoader.load("ground", 16, 16);
	}

	public Image[] getPersonFrames() {
		return ImageLoader.load("person", 20, 30);
	}

	public Image[] getBirdFrames() {
		return ImageLoader.load("bird", 34, 20);
	}

	public Image getCloudImage() {
		return ImageLoader.load("yun");
	}

	public Image getFirstImage() {
		return ImageLoader.load("first");
	}

	public Image getLogoImage() {
		return ImageLoader.load("logo");
	}

	public Image getBackImage() {
		return ImageLoader.load("back");
	}

	public Image getMenuBackImage() {
		return ImageLoader.load("menuback");
	}
	
	public Image getLogo1Image() {
		return ImageLoader.load("logo1");
	}
	
	public Image getLogo2Image() {
		return ImageLoader.load("logo2");
	}

	public Image getXxImage() {
		return ImageLoader.load("xx");
	}
	
	/**
	 * The picture is chosen by GameCanvas.storyStep alone, and stamina is not checked. For the
	 * exhaustion text that getEndingText returns when stamina is 0 or below, this gives null
	 * unless storyStep also happens to be 20 to 23. Steps 21 and 22 share one image, and any other
	 * step gives null.
	 */
	public Image getEndingImage() {
		Image img = null;
		switch (GameCanvas.storyStep) {
			case 20:
				img = ImageLoader.load("end_marriage");
				break;
			case 21:
				img = ImageLoader.load("end_lonely");
				break;
			case 22:
				img = ImageLoader.load("end_lonely");
				break;
			case 23:
				img = ImageLoader.load("end_zhuisha");
				break;
		}
		return img;
	}
	
	/**
	 * Each entry in lines is paired with the byte at the same index in codes. Across the scripts
	 * below, the same value recurs for the same speaker from scene to scene, and menu lines carry
	 * 0, so codes tracks who says each line. A line that begins with an underscore is a choice
	 * menu. The text after each underscore is one option, listed in the order of menuChoice values
	 * 0 and 1, and every branch below that tests menuChoice follows that order.
	 */
	class DialogueScript {
		String[] lines;
		byte[] codes;
	}
	
	/**
	 * When storyScene is set, the script follows storyStep. Otherwise it follows the free-action
	 * state: menuChoice, randomRoll, selectedItem and the event flags. A step or choice with no
	 * case leaves both arrays null, so callers must check lines before use. Some branches also put
	 * a null entry into lines when a roll, stamina or item value falls outside the handled range.
	 */
	public DialogueScript getDialogue(byte id) {
		// A new object is made on every call with both arrays null, so a branch that matches
		// nothing returns it empty.
		DialogueScript dialogue = new DialogueScript();
		dialogue.lines = null;
		dialogue.codes = null;
		// Several branches use arg to carry the one line that varies. It starts null, so a value
		// outside the handled cases leaves a null entry in the built array.
		String arg = null;
		switch (id) {
			case hallId:
				if (GameCanvas.storyScene) {
					// Hall scenes exist for steps 1, 5, 7, 8, 10, 12, 13, 15, 16, 18 and 20 to 22.
					// One step number can have scripts in several places: step 7 also has one at
					// the casino, and step 11 has them at the gift store, casino and lion tower.
					// Which script is returned therefore depends on the id as much as on the step.
					// No location here has a script for step 19.
					switch (GameCanvas.storyStep) {
						case 1:
							dialogue.lines = new String[] {
									"金莲，矮鬼死了，没人妨碍我们了。今晚来好好乐一乐吧。",// 0
									"相公真行，这么轻松就摆平那死鬼了。", // 1
									"呵呵，怎么慰劳我啊？",// 2
									"我给官人炖了补品，现在在厨房炖着呢，差不多该好了。",// 3
									"娘子真关心我。我去厨房取吧，娘子先回卧室等我。"// 4
							};
							dialogue.codes = new byte[] { 0, 3, 0, 3, 0 };
							break;
						case 5:
							dialogue.lines = new String[] {
									"娘子，王婆那边打点好了，这下你放心了吧？",
									"相公 ，还有一个人要打点呢 。",
									"谁 ？",
									"药店的何九叔 ，当初武大死时 ，他过来看过尸首的 ，什么话也不说就走了 。",
									"何九叔精于医道 ，估计是瞒不过他 。看来我得去他那儿一趟了 。",
									"官人小心些 。何九这人胆子不大但却认死理 ，别把他逼急了 。",
									"这个我理会得 。" };
							dialogue.codes = new byte[] { 0, 3, 0, 3, 0, 3, 0 };
							break;
						case 7:
							dialogue.lines = new String[] {
									"何九那个老东西 ！给脸不要脸 ！",
									"官人 ，怎么办 ？",
									"这种老东西，吃点苦头就乖了。我去找赌场的牛二，让他跑一趟就是。" };
							dialogue.codes = new byte[] { 0, 3, 0 };
							break;
						case 8:
							dialogue.lines = new String[] {
									"相公，外面有人找。",
									"嗯？我还以为是谁呢，牛二啊！交给你的事怎样了？",
									"西门官人放心。那老小子现在连门都不敢出了！",
									"哈哈！干的好！",
									"西门官人看的起我们，我们自然要出力。下次有事也别忘了我们。",
									"当然当然。" };
							dialogue.codes = new byte[] { 3, 0, 6, 0, 6, 0 };
							break;
						case 10:
							dialogue.lines = new String[] {
									"相公，不好啦！",
									"怎么了 ？我刚把何九搞定 ，又出什么岔子了 ？",
									"狮子楼有个叫郓哥的小二 ，他和武大要好 ，不相信武大就这么死了 。现在他躲起来偷偷查这事 ，我怕 ……",
									"真是个不长眼的小子 ！待我去揪他出来 。",
									"不知有没人知道他躲在哪里 ？" };
							dialogue.codes = new byte[] { 3, 0, 3, 0, 3 };
							break;
						case 12:
							dialogue.lines = new String[] { "西门大官人在吗？",
									"王妈妈 ，什么事 ？",
									"查到郓哥在哪了 。他说是要查清武大是怎么死的 ，这些天都在武家待着 ，翻东翻西的不知道要找些什么 。",
									"谢谢王妈妈 ，一点谢礼 ，请收下 。", "多谢西门大官人了。" };
							dialogue.codes = new byte[] { 7, 0, 7, 0, 7 };
							break;
						case 13:
							dialogue.lines = new String[] { "西门大哥在吗？", "牛二啊 。什么事 ？",
									"大哥 ，我们找到郓哥了 。那小子躲在武家呢 。", "干的不错 ！",
									"多谢大哥 ！" };
							dialogue.codes = new byte[] { 6, 0, 6, 0, 6 };
							break;
						case 15:
							dialogue.lines = new String[] {
									"娘子，这下你放心了吧？知道事情的人都打点好了。",
									"嗯 。相公果然是人中龙凤啊 。", "娘子既然放心了 ，今天咱们就来庆祝下吧 ？",
									"好啊 ，相公 。", "（还是有点不放心 ，等下再和娘子商量下吧 ？）" };
							dialogue.codes = new byte[] { 0, 3, 0, 3, 0 };
							break;
						case 16:
							// The demanded sum is 10000 + savedGold, the same expression casino
							// step 17 tests against gold, so the two must change together. With
							// savedGold 2500 this text asks for 12500.
							dialogue.lines = new String[] {
									"西门庆？在吗？",
									"嗯 ，是牛二 ？今天我没事找你 。",
									"西门庆 ，你做了不错的事嘛 。杀人的感觉怎么样啊 ？",
									"你说什么 ？我听不懂 。",
									"大家都是聪明人 ，就放开了说吧 。西门庆 ，兄弟们最近缺钱 ，想大哥周济点 。要不 ，兄弟们的嘴可不会闲着 。说起来 ，武松快回来了吧 ？",
									"牛二 ，你 ！……说吧 ，要多少 ？",
									"西门兄 ，你家大业大 ，区区" + (10000 + GameCanvas.savedGold) + "应该不会给不起吧 ？",
									"一下子我哪有那么多钱啊 ……等以后凑足了给你送去 ，如何 ？",
									"哼 ！那也好 ，钱够了就给我送过来 ！", "知道了 。",
									"（不是为了武松 ，我至于这样吗 ？牛二你给我等着 ……）",
									"相公 ，怎么办 ？",
									"娘子别急 。不就是钱吗 ，咱家又不是没有 。就当是破财消灾吧 。" };
							dialogue.codes = new byte[] { 6, 0, 6, 0, 6, 0, 6, 0, 6, 0, 0, 3, 0 };
							break;
						case 18:
							dialogue.lines = new String[] {
									"娘子，牛二那边搞定了。这下不会再有问题了。",
									"相公 ，这些天我总是担惊受怕的 ，不过这下可以放心了吧 ？",
									"娘子放心 ！就算武松本事再大 ，这回也查不出真相了 ！" };
							dialogue.codes = new byte[] { 0, 3, 0 };
							break;
						// Steps 20, 21 and 22 are alternative closing scenes. They open with the
						// same two lines and split afterwards. The same three step values, with
						// 23, select the ending image and ending text.
						case 20:
							dialogue.lines = new String[] {
									"武松回来给武大办了后事就走了。那种家伙怎么可能看破我的手段！娘子这下放心了吧？",
									"真不愧是相公 。奴家没看错人 。",
									"那么 ，那个 ，我娶妾的事 ……",
									"相公这么努力 ，奴家怎么能不体贴相公呢 ？春梅她已经答应了 ，就等相公挑个日子过门呢 ！",
									"真是我的好老婆 ……来 ，亲一个 ！",
									"相公别有了新人忘旧人就行 ……" };
							dialogue.codes = new byte[] { 0, 3, 0, 3, 0, 3 };
							break;
						case 21:
							dialogue.lines = new String[] {
									"武松回来给武大办了后事就走了。那种家伙怎么可能看破我的手段！娘子这下放心了吧？",
									"真不愧是相公 。奴家没看错人 。",
									"那么 ，那个 ，我娶妾的事 ……",
									"我是没问题啦 。可是相公 ，春梅她昨天晚上和她的相好一起私奔了 ……",
									"……什么 ？那小娘皮就这么跑了 ？" };
							dialogue.codes = new byte[] { 0, 3, 0, 3, 0 };
							break;
						case 22:
							dialogue.lines = new String[] {
									"武松回来给武大办了后事就走了。那种家伙怎么可能看破我的手段！娘子这下放心了吧？",
									"真不愧是相公 。奴家没看错人 。",
									"娘子 ，那个 ，我娶妾的事 ……",
									"惹出这么多麻烦了 ，你还想娶妾 ？我看你是屁股又痒了！",
									"娘子大人 ，别打我 ，我不敢了 ……" };
							dialogue.codes = new byte[] { 0, 3, 0, 3, 0 };
							break;
					}
				} else {
					// In free action, option 0 returns just the menu line and one reply. Option 1
					// also needs randomRoll between 0 and 2. Any other roll leaves say1 and say2
					// null, so two of the four entries are null.
					if (GameCanvas.menuChoice == 0) {
						dialogue.lines = new String[] {
								"_使用物品_要钱",
								"吃点东西补补身体吧。" };
						dialogue.codes = new byte[] { 0, 0 };
					} else if (GameCanvas.menuChoice == 1) {
						String say1 = null;
						String say2 = null;
						if (GameCanvas.randomRoll == 0) {
							say1 = "这个月的伙食费还没着落呢。";
							say2 = "那就算了……";
						} else if (GameCanvas.randomRoll == 1) {
							say1 = "相公，给你。";
							say2 = "才1000，好少啊。";
						} else if (GameCanvas.randomRoll == 2) {
							say1 = "相公是办大事的人,多带点钱在身上才是。";
							say2 = "3000？这么多，谢谢娘子.";
						}
						dialogue.lines = new String[] {
								"_使用物品_要钱",
								"娘子啊，给我点钱零花吧。", say1, say2 };
						dialogue.codes = new byte[] { 0, 0, 3, 0 };
					}
				}
				break;
			case bedroomId:
				if (GameCanvas.storyScene) {
					// The bedroom has a story scene only for step 3. Any other step with
					// storyScene set returns empty arrays.
					switch (GameCanvas.storyStep) {
						case 3:
							dialogue.lines = new String[] {
									"官人，武大死了，我有点担心……",
									"怎么了？",
									"他有个弟弟叫武松，本事相当了得。武大一死，他肯定会回来。要是被他知道了，我怕……",
									"娘子别担心，这杀人的事儿除了你我，没别人知道。",
									"还有王婆……平日我们来往时，也有几个人见过你我从她的店里出来。",
									"你不说我倒忘了。等会儿我就去她店里看看。反正她的店就在咱家隔壁，近的很。" };
							dialogue.codes = new byte[] { 3, 0, 3, 0, 3, 0 };
							break;
					}
				} else {
					// randomRollB values 2 and 3 take priority over the menu. They return at once
					// whatever menuChoice is, so the menu scripts below are never built for those
					// rolls.
					if (GameCanvas.randomRollB == 2) {
						dialogue.lines = new String[] {
								"相公今天心神不宁呢。又在想哪个相好的啊？",
								"没有的事,娘子你别多心。",
								"你这些天总往厨房跑,谁看不出来啊！",
								"娘子既然知道了，不如……？",
								"武大的事情还没呢，不是想这个的时候吧？",
								"娘子教训的是，下次不敢了。" };
						dialogue.codes = new byte[] { 3, 0, 3, 0, 3, 0 };
						return dialogue;
					}
					if (GameCanvas.randomRollB == 3) {
						dialogue.lines = new String[] {
								"相公，这些天你厨房去的挺勤的嘛。要不要干脆把春梅娶过来？",
								"娘子同意了？多谢娘子成全！",
								"相公，武松快回来了，我担心……",
								"娘子不必顾虑，一切都会妥妥当当的。",
								"行啊。那等这事儿了结了，我就帮你给春梅说说。" };
						dialogue.codes = new byte[] { 3, 0, 3, 0, 3 };
						return dialogue;
					}
					if (GameCanvas.menuChoice == 0) {
						String say1 = null;
						// Stamina picks the reply from three bands: above 70, 51 to 70, and 1 to
						// 50. For example, stamina 60 fails the first test and passes the second.
						// At 0 or below, say1 stays null.
						if (GameCanvas.stamina > 70) {
							say1 = "嗯……相公果然是最棒的！";
						} else if (GameCanvas.stamina > 50) {
							say1 = "相公，最近怎么了？没精神吗？";
						} else if (GameCanvas.stamina >= 1) {
							say1 = "你这个银样蜡枪头！";
						}
						dialogue.lines = new String[] {
								"_会会金莲_送礼",
								"相公……人家今天想要嘛……",
								"好啊，今天就让你看看我的本事。", say1 };
						dialogue.codes = new byte[] { 0, 3, 0, 3 };
					} else if (GameCanvas.menuChoice == 1) {
						// Items 0 to 2 and 3 to 5 give two reply tiers, and item 6 a third. The
						// three ifs are separate, but their ranges do not overlap, so at most one
						// applies. Any other selectedItem leaves arg null.
						if (GameCanvas.selectedItem >= 0
								&& GameCanvas.selectedItem <= 2) {
							arg = "给我的 ？多谢相公。";
						}
						if (GameCanvas.selectedItem >= 3
								&& GameCanvas.selectedItem <= 5) {
							arg = "我想要这个好久了呢 ！谢谢相公 ！";
						}
						if (GameCanvas.selectedItem == 6) {
							arg = "什么东西嘛 ！相公真是的 。";
						}
						dialogue.lines = new String[] {
								"_会会金莲_送礼",
								"娘子，我给你买了好东西～", arg };
						dialogue.codes = new byte[] { 0, 0, 3 };
					}
				}
				break;
			case kitchenId:
				if (GameCanvas.storyScene) {
					switch (GameCanvas.storyStep) {
						case 2:
							dialogue.lines = new String[] {
									"(嗯？我还不晓得我家有这么个可人儿在厨房打杂呢)",
									"大官人，在厨房有什么事吗？",
									"（有漏过没放过，这个妞我要搞到手！）",
									"大官人？",
									"没啥，夫人炖的补品好了吗？",
									"就好了，待会我给大官人送去。",
									"(不行，随便出手的话，金莲会不高兴的。忍忍吧。）",
									"那好。" };
							dialogue.codes = new byte[] { 0, 5, 0, 5, 0, 5, 0, 0 };
							break;
					}
				} else if (GameCanvas.randomRollB == 0) {
					if (GameCanvas.randomRoll == 0) {
						if (GameCanvas.menuChoice == 0) {
							dialogue.lines = new String[] {
									"……呀 ！",
									"怎么了怎么了 ？",
									"大官人 ……刚才有只老鼠出来吓了我一跳 。",
									"_训斥_安慰",
									"厨房里有老鼠 ……春梅你平常不打扫的啊 ？",
									"已经每天打扫了 ，这一定是外面跑进来的 。",
									"怎么可能 ？春梅你不要撒谎了 ，以后多注意厨房卫生 ！",
									"……是 ，大官人 。" };
							dialogue.codes = new byte[] { 5, 0, 5, 0, 0, 5, 0, 5 };
						} else if (GameCanvas.menuChoice == 1) {
							dialogue.lines = new String[] {
									"……呀 ！",
									"怎么了怎么了 ？",
									"大官人 ……刚才有只老鼠出来吓了我一跳 。",
									"_训斥_安慰",
									" 对了，刚才没吓坏吧？真让人心疼啊。",
									"没事，多谢大官人。" };
							dialogue.codes = new byte[] { 5, 0, 5, 0, 0, 5 };
						}
					} else if (GameCanvas.randomRoll == 1) {
						if (GameCanvas.menuChoice == 0) {
							dialogue.lines = new String[] {
									"春梅在洗碗呢。让我偷偷过去……",
									"……哇！猜我是谁？",
									"是谁？哎呀！碗掉地上了！",
									"_训斥_道歉",
									"春梅，怎么搞的！这碗的钱，从你的工钱里扣！",
									"大官人你怎么这么说……" };
						} else if (GameCanvas.menuChoice == 1) {
							dialogue.lines = new String[] {
									"春梅在洗碗呢。让我偷偷过去……",
									"……哇！猜我是谁？",
									"是谁？哎呀！碗掉地上了！",
									"_训斥_道歉",
									"是我不好，不该吵到你干活。",
									"不，是春梅干活不力，不怪大官人。" };
						}
						// Here codes is assigned after the choice test. With a menuChoice other
						// than 0 or 1, codes is therefore set while lines stays null. Both choice
						// scripts have six lines, so one array fits either.
						dialogue.codes = new byte[] { 0, 0, 5, 0, 0, 5 };
					} else if (GameCanvas.randomRoll == 2) {
						if (GameCanvas.menuChoice == 0) {
							dialogue.lines = new String[] {
									"春梅，我要的燕窝莲子羹做好了吗？",
									"好了。大官人请用。",
									"嗯，春梅的手艺越来越好了。",
									"_再要一碗_一起吃",
									"春梅，给我再来一碗。",
									"是，大官人。" };
							dialogue.codes = new byte[] { 0, 5, 0, 0, 0, 5 };
						} else if (GameCanvas.menuChoice == 1) {
							dialogue.lines = new String[] {
									"春梅，我要的燕窝莲子羹做好了吗？",
									"好了。大官人请用。",
									"嗯，春梅的手艺越来越好了。",
									"_再要一碗_一起吃",
									"春梅，你也吃吧。",
									"下人怎么可以和老爷一起吃呢，大官人你吃吧。",
									"我说可以就是可以，春梅你吃。",
									"那就谢谢大官人了。" };
							dialogue.codes = new byte[] { 0, 5, 0, 0, 0, 5, 0, 5 };
						}
					}
				} else {
					if (GameCanvas.menuChoice == 0) {
						dialogue.lines = new String[] {
								"官人...有什么吩咐啊？",
								"_闲聊_送礼",
								"春梅，这些天过的怎样啊？",
								"挺好，谢大官人关心。" };
					} else if (GameCanvas.menuChoice == 1) {
						if (GameCanvas.selectedItem >= 0
								&& GameCanvas.selectedItem <= 2) {
							arg = "谢谢大官人。";
						}
						if (GameCanvas.selectedItem >= 3
								&& GameCanvas.selectedItem <= 5) {
							arg = "这个太贵重了！大官人，我真的可以要嘛？";
						}
						if (GameCanvas.selectedItem == 6) {
							arg = "大官人真爱开玩笑……";
						}
						dialogue.lines = new String[] {
								"官人...有什么吩咐啊？",
								"_闲聊_送礼",
								"春梅啊，有好东西送你哦～", arg };
					}
					// The same pattern applies: codes is set for every menuChoice, including
					// values that leave lines null. Both option scripts have four lines.
					dialogue.codes = new byte[] { 5, 0, 0, 5 };
				}
				break;
			case wuHomeId:
				if (GameCanvas.storyScene) {
					switch (GameCanvas.storyStep) {
						case 14:
							dialogue.lines = new String[] {
									"我说是谁，这不是郓哥儿啊。躲在这里干吗啊？",
									"我 ，我不是有意在这里的 ，你 ，你别过来 ……！",
									"哼 ！郓哥儿你也知道 ，在阳谷县 ，我跺一跺脚 ，地也要抖三抖 。武大病死 ，那是天数 ，谁让他自己不注意呢 ？倒是你 ，躲在这里是想和谁过不去啊 ？",
									"大官人 ，我 ，我不是 ……",
									"郓哥儿 ，和我做对 ，你这么想买棺材吗 ？",
									"西门大爷 ！是小的该死 ，大爷饶命 ，大爷饶命啊 ！小的再也不敢了 ！",
									"你知道该怎么办了 ？",
									"小的明白 ！大爷您饶了小的吧 ，小的要是再敢乱来 ，就叫小的不的好死 ！",
									"哼 ，看你还算知道好歹 。别让我再听到你在嚼舌头根子 ！",
									"小的不敢 ，小的不敢 ！", "（这样应该可以了 。回去和娘子说声吧 ）" };
							dialogue.codes = new byte[] { 0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0 };
							break;
					}
				} else {
					// randomRoll from 0 to 2 picks the bystander chatter, and every line uses code
					// 9. Any other roll leaves both arrays null.
					if (GameCanvas.randomRoll == 0) {
						dialogue.lines = new String[] {
								"听说了吗？这家的主人，前些天忽然生病死了。",
								"真的？真是人生苦短，世事无常啊。"};
						dialogue.codes = new byte[] { 9, 9 };
					} else if (GameCanvas.randomRoll == 1) {
						dialogue.lines = new String[] { "武大郎死了，你知道吗？",
								"什么？怎么死的？", "不清楚，说是得急病死的。",
								"以后吃不到这么好的煎饼了……" };
						dialogue.codes = new byte[] { 9, 9, 9, 9 };
					} else if (GameCanvas.randomRoll == 2) {
						dialogue.lines = new String[] { "听说武大死了？",
								"什么？难怪这几天没见他！糟了！", "怎么了？", "他欠我的钱还没还呢！" };
						dialogue.codes = new byte[] { 9, 9, 9, 9 };
					}
				}
				break;
			case drugStoreId:
				// The drug store has story scenes for steps 6 and 9 only.
				if (GameCanvas.storyScene) {
					switch (GameCanvas.storyStep) {
						case 6:
							dialogue.lines = new String[] {
									"西门官人，来医馆有什么事？",
									"何九叔是明白人 ，应该知道我的来意 。这点小意思还请九叔收下 。",
									"是武大的事吧 ！这个我不能收 。同流合污的事 ，我还做不出来 。",
									"九叔请考虑考虑 。",
									"不必了 ，你走吧 ！",
									"（……老头子 ，不吃点苦头还真不听话 ）" };
							dialogue.codes = new byte[] { 8, 0, 8, 0, 8, 0 };
							break;
						case 9:
							dialogue.lines = new String[] {
									"西门庆！你，你别过来！",
									"九叔不要这样 。我只是想来拜见九叔 。",
									"你 ……你到底想怎么样 ？",
									"我的意思 ，九叔应该明白 。那么 ，九叔意下如何呢 ？",
									"西门 ……西门大官人 ，我一切听您吩咐便是 。",
									"如此甚好 。多谢九叔了 。",
									"（回去和娘子说一声吧 ……）" };
							dialogue.codes = new byte[] { 8, 0, 8, 0, 8, 0, 0 };
							break;
					}
				} else {
					String say1 = null;
					String say2 = "";
					// The greeting changes at storyStep 9, the step of the second drug-store
					// scene, and the more fearful greeting is used from then on. No branch here
					// reads menuChoice, so both options end with the same farewell line.
					if (GameCanvas.storyStep < 9) {
						say1 = "西门官人，来医馆有什么事？";
					} else {
						say1 = "西门官人！又……又有什么事啊？";
					}
					dialogue.lines = new String[] { say1, "_买药_没事", "您慢走啊" };
					dialogue.codes = new byte[] { 8, 0, 8 };
				}
				break;
			case giftStoreId:
				// The gift store has story scenes for steps 4 and 11.
				if (GameCanvas.storyScene) {
					switch (GameCanvas.storyStep) {
						case 4:
							dialogue.lines = new String[] {
									"王妈妈，近来生意可好？",
									"哟 ，西门大官人 。小两口这些天挺甜蜜的嘛 ！",
									"还不是多亏了妈妈照应 。小小谢礼 。还请妈妈收下 。有些事情 ，大家心领神会即可 。",
									"西门大人放心 ，老身知道好歹 ，哪敢开口胡说 。",
									"谢谢王妈妈 ，一点谢礼 ，请收下 。",
									"好说好说 ，以后有什么事也别忘了我啊 。",
									"（……这老东西挺上道的 。这下娘子该放心了吧 ？）" };
							dialogue.codes = new byte[] { 0, 7, 0, 7, 0, 7, 0 };
							break;
						case 11:
							dialogue.lines = new String[] {
									"王妈妈，问你打听个人。有个叫郓哥的小子，你有见过吗？",
									"最近没怎么见过。我要是知道了，就到官人家来相告，如何？",
									"如此甚好。谢王妈妈了。到时必有重谢。" };
							dialogue.codes = new byte[] { 0, 7, 0 };
							break;
					}
				} else {
					// Option 0 answers a purchase and option 1 answers leaving without one. Any
					// other menuChoice leaves both arrays null.
					if (GameCanvas.menuChoice == 0) {
						dialogue.lines = new String[] {
								"要买点什么送相好的吗？我王婆的东西没有不是一等一的！",
								"_买礼品_没事", "谢了。这是要送给哪家相好的呀？" };
						dialogue.codes = new byte[] { 7, 0, 7 };
					} else if (GameCanvas.menuChoice == 1) {
						dialogue.lines = new String[] {
								"要买点什么送相好的吗？我王婆的东西没有不是一等一的！",
								"_买礼品_没事", "哟！就没一件您看的上眼的吗？" };
						dialogue.codes = new byte[] { 7, 0, 7 };
					}
				}
				break;
			// The city gate ignores storyScene. randomRoll is read as 0–3 for both choices, and a
			// menuChoice other than 0 or 1 leaves lines null.
			case cityGateId:
				if (GameCanvas.menuChoice == 0) {
					if (GameCanvas.randomRoll == 0) {
						arg = "出来散散心看看景色，心情变好了";
					} else if (GameCanvas.randomRoll == 1) {
						arg = "在树林里迷路了……花了好多力气才出来";
					} else if (GameCanvas.randomRoll == 2) {
						arg = "拣到钱了！运气真好！";
					} else if (GameCanvas.randomRoll == 3) {
						arg = "不小心把钱丢了……";
					}
					dialogue.lines = new String[] { "_散步_寻宝", arg };
					dialogue.codes = new byte[] { 0, 0 };
				}
				if (GameCanvas.menuChoice == 1) {
					if (GameCanvas.randomRoll == 0) {					
						arg = "是些碎银子啊……只够成本的。";
					} else if (GameCanvas.randomRoll == 1) {
						arg = "是一包银子。不错不错。";
					} else if (GameCanvas.randomRoll == 2) {
						arg = "一盒金子！赚到了！";
					} else if (GameCanvas.randomRoll == 3){
						arg = "这是……夜明珠啊！竟然被我找到了！";
					}
					dialogue.lines = new String[] { 
							"_散步_寻宝", 
							"从这个地方看应该会有宝藏……",
							arg };
					dialogue.codes = new byte[] {0, 0, 0};
				}
				break;
			case peddlerId:
				// The peddler ignores storyScene. menuChoice 0 or 1 picks the closing line. Any
				// other value still builds all three entries, but the last one is null.
				if (GameCanvas.menuChoice == 0) {
					arg = "能遇到我算你运气好！";
				}
				if (GameCanvas.menuChoice == 1) {
					arg = "下次遇到我可要把握机会哦！";
				}
				dialogue.lines = new String[] {
						"有好东西卖喽！都是平常买不到的哦！",
						"_买_不买", arg };
				dialogue.codes = new byte[] { 9, 0, 9 };
				break;
			case casinoId:
				// The casino has story scenes for steps 7, 11 and 17.
				if (GameCanvas.storyScene) {
					switch (GameCanvas.storyStep) {
						case 7:
							dialogue.lines = new String[] {
									"牛二在吗？我找他有事。",
									"西门大哥 ？有什么事 ？",
									"兄弟们最近缺钱花吗 ？有个肥差 ，去不去 ？",
									"当然去 ！小弟当然要帮着大哥喽 。",
									"很好 。那么 ，你们就这样 ……",
									"……如此这般 ，如此那般 。懂了么 ？",
									"懂 ！请大哥放心在家等好消息 ！",
									"嗯 ，很好 。这些钱你们先拿着 ，办完了我还有赏钱 。",
									"多谢大哥 ！多谢大哥 ！" };
							dialogue.codes = new byte[] { 0, 6, 0, 6, 0, 0, 6, 0, 6 };
							break;
						case 11:
							dialogue.lines = new String[] {
									"牛二在吗？",
									"西门大哥！里边坐。",
									"牛二，帮我找个人。找出来了，奖赏少不了你的。",
									"大哥请说，是谁让大哥不开心？",
									"一个叫郓哥的小子。把他给我找出来，是死是活不问。",
									"好的，大哥。你就在家等我们带人过来吧。" };
							dialogue.codes = new byte[] { 0, 6, 0, 6, 0, 6 };
							break;
						case 17:
							// Same threshold as the demand in hall step 16: with savedGold 2500,
							// gold must be at least 12500. Gold exactly equal to it passes.
							if (GameCanvas.gold >= 10000 + GameCanvas.savedGold) {
								dialogue.lines = new String[] {
										"西门庆来啦？钱带了吧？",
										"在这里 ，你点点 。",
										"嗯 ，不错 ，算你识相 ！",
										"牛二哥 ……那件事如何 ？",
										"我们办事你放心 。兄弟们我已经吩咐好了 。",
										"多谢二哥了 。",
										"（解决完武松就收拾你 ，臭王八 ！眼下一切都解决了 ，先回去见娘子吧 ……）" };
								dialogue.codes = new byte[] { 6, 0, 6, 0, 6, 0, 0 };
							} else {
								dialogue.lines = new String[] {
										"西门庆来啦？钱带了吧？",
										"在这里 ，你点点 。",
										"嗯，这点钱可不够哦！凑够了再过来！",
										"（哎...虎落平阳被犬欺，牛二，你等着...）" };
								dialogue.codes = new byte[] { 6, 0, 6, 0 };
							}
							break;
					}
				} else {
					String say2 = null;
					String say3 = "官人，今儿有兴致来两把吗？";
					// A dice total above 9 counts as big and maps to choice 0, which matches the
					// big-then-small order of the menu line. A total of 9 or less maps to choice
					// 1. For example, dice 3, 4 and 5 sum to 12, so choice 0 wins, and with a bet
					// of 100 the line offers 200, while choice 1 loses the 100. The else-if test
					// is the exact negation of the first, so say2 is always set. It is only shown
					// in dieMode 2.
					if (GameCanvas.menuChoice == (GameCanvas.dice1 + GameCanvas.dice2 + GameCanvas.dice3 > 9 ? 0
							: 1)) {
						say2 = "运气不错么！这是你的" + (2 * GameCanvas.bet) + "金。";
					} else if (GameCanvas.menuChoice != (GameCanvas.dice1
							+ GameCanvas.dice2 + GameCanvas.dice3 > 9 ? 0 : 1)) {
						say2 = "哈哈，我赢了。你的" + GameCanvas.bet + "金我收下了。";
					}
					// dieMode stages the round, and each stage repeats the earlier lines. Mode 0
					// is the opening menu: choice 0 gives only the greeting and menu, and choice 1
					// adds the farewell. Mode 1 adds the stake prompt. Mode 2 replays everything
					// through the result. Any other dieMode leaves both arrays null.
					if (GameCanvas.dieMode == 0) {
						if (GameCanvas.menuChoice == 0) {
							dialogue.lines = new String[] { say3, "_下注_离开" };
							dialogue.codes = new byte[] { 6, 0 };
						}
						if (GameCanvas.menuChoice == 1) {
							dialogue.lines = new String[] { say3, "_下注_离开",
									"慢走，记得再来噢！" };
							dialogue.codes = new byte[] { 6, 0, 6 };
						}
					} else if (GameCanvas.dieMode == 1) {
						dialogue.lines = new String[] { say3, "_下注_离开", "下多少？" };
						dialogue.codes = new byte[] { 6, 0, 6 };
					} else if (GameCanvas.dieMode == 2) {
						// With dice 3, 4 and 5, this builds "3点，4点，5点，12点,大啦。". The total and the
						// big or small word use the same sum and threshold as the win test above.
						dialogue.lines = new String[] { say3, "_下注_离开", "下多少？",
								"压大压小啦！", "_压大_压小", "开啦！……",
								GameCanvas.dice1 + "点，" + GameCanvas.dice2 + "点，"+ GameCanvas.dice3 + "点，" +(GameCanvas.dice1 + GameCanvas.dice2 + GameCanvas.dice3) 
									+ "点," + ((GameCanvas.dice1 + GameCanvas.dice2 + GameCanvas.dice3 > 9) ? "大" : "小")+"啦。",
								say2 };
						dialogue.codes = new byte[] { 6, 0, 6, 6, 0, 6, 6, 6 };
					}
				}
				break;
			case lionTowerId:
				// The lion tower has story scenes for steps 11 and 23.
				if (GameCanvas.storyScene) {
					switch (GameCanvas.storyStep) {
						case 11:
							dialogue.lines = new String[] {
									"掌柜的？我想问个人，叫郓哥的小二是在你们这儿吗？",
									"是 ，不过他有几天没来了 ，不知道躲哪去了 。这小子 ，回来我就让他滚蛋 ！",
									"谢掌柜相告了 。" };
							dialogue.codes = new byte[] { 0, 4, 0 };
							break;
						case 23:
							dialogue.lines = new String[] {
									"嗯，还是狮子楼的小菜好吃。",
									"武松回城给武大处理后事来了 。哼哼 ，我这手做的真是天衣无缝 ，武松要发现真相恐怕是不可能了 。",
									"想起来就爽 ！哈哈哈 ！",
									"是谁上来了 ？是 ……武松 ！难道说 ……！",
									"西门庆 ！你杀我大哥 ，我要你偿命 ！看刀 ！",
									"你 ，你怎么会知道 ……啊 ！" };
							dialogue.codes = new byte[] { 0, 0, 0, 0, 1, 0 };
							break;
					}
				} else {
					if (GameCanvas.menuChoice == 0) {// 喝酒
						dialogue.lines = new String[] { "_喝酒_喝花酒",
								"伙计，给我上些你们这有名的酒菜！", "钱不多了，走吧" };
						dialogue.codes = new byte[] { 0, 0, 0 };
					} else if (GameCanvas.menuChoice == 1) {
						// randomRoll from 0 to 2 picks one of three verses. The default case
						// leaves arg null, so the second line is then null.
						switch (GameCanvas.randomRoll) {
							case 0:
								arg = "常闻人说花下死，牡丹花下自风流。";
								break;
							case 1:
								arg = "温香暖玉抱满怀，把酒高歌尽言欢。";
								break;
							case 2:
								arg = "夜来坐看花吹雪，酒池肉林入梦来";
								break;
							default:
								break;
						}
						dialogue.lines = new String[] { "_喝酒_喝花酒", arg,
								"大爷真是好文才……来，大爷再喝一杯！", "算了，钱不多了，该走了。" };
						dialogue.codes = new byte[] { 0, 0, 9, 0 };
					}
				}
				break;
		}
		return dialogue;
	}

	/**
	 * Labels are keyed by location id but do not reuse getLocationName's text. peddlerId and
	 * unknown ids return an empty string rather than null.
	 */
	public String getSpeakerName(int id) {
		String name = "";
		switch (id) {
			case hallId:
				name = "小贩:";
				break;
			case kitchenId:
				name = "酒客乙:";
				break;
			case bedroomId:
				name = "酒客甲:";
				break;
			case wuHomeId:
				name = "姑娘们:";
				break;
			case drugStoreId:
				name = "伙计:";
				break;
			case giftStoreId:
				name = "醉汉:";
				break;
			case cityGateId:
				name = "姑娘:";
				break;
			case lionTowerId:
				name = "混混们";
				break;
			case casinoId:
				name = "闲人";
				break;
		}
		return name;
	}
	
	/**
	 * Stamina at or below 0 overrides the story step and gives a two-line text. Otherwise, steps
	 * 20 to 23 each give four lines, the same steps getEndingImage handles, and any other step
	 * returns null. Steps 21 and 22 differ only in the final punctuation of the last line.
	 */
	public String[] getEndingText() {
		String[] text = null;
		if (GameCanvas.stamina <= 0) {
			text = new String[] {
					"西门庆因劳累过度",
					"体力不支而亡…" };
		} else {
			switch(GameCanvas.storyStep) {
			case 20:
				text = new String[] {
						"武松被骗了。潘金莲",
						"做媒，将春梅许给",
						"西门庆做妾。从此左",
						"拥右抱，乐不思蜀。" };
				break;
			case 21:
				text = new String[] {
						"西门庆成功瞒过了武",
						"松，但他专心于此忘",
						"了追女大业，终于和",
						"春梅失之交臂。" };
				break;
			case 22:
				text = new String[] {
						"西门庆成功瞒过了武",
						"松，但他专心于此忘",
						"了追女大业，终于和",
						"春梅失之交臂" };
				break;
			case 23:
				text = new String[] {
					"善有善报，恶有恶报",
					"。西门庆害死武大，",
					"自己也被武松杀死在",
					"狮子楼上。" };
				break;
			}
		}
		return text;
	}
}
