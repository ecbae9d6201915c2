/*
 * Builds an in-memory catalog of character parts in ten categories and tracks which item is
 * selected in each category. Each item carries one or more image paths, a price and three scale
 * factors. The constructor runs in a fixed order: it creates the empty lists, adds the spaceman
 * items so each lands at index 0, adds the remaining items, sizes a price table to the final
 * counts, and then loads saved selections and prices from the libGDX preferences named
 * "settingsSpace". setActive and resetPrice write changes back to those preferences and flush at
 * once.
 */
package app.engine.input;

import java.util.ArrayList;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class PartsCatalog {

	// indices into categories
	public static int BOOTS=0;
	public static int JETPACKS=1;
	public static int BELTS=2;
	public static int HELMETS=3;
	public static int GLOVES=4;
	public static int GUNS=5;
	public static int BODY_PARTS=6;
	public static int POCKETS_PRIMARY=7;
	public static int POCKETS_SECONDARY=8;
	/**
	 * The ten constants run 0 to 9 and match the ten lists the constructor creates, so a new
	 * category needs both a constant and one more list.
	 */
	public static int SHOULDERS=9;

	/**
	 * One selectable item. Most categories give it one image, boots and shoulders two (left then
	 * right, by parameter name), body parts five and gloves seven. Price defaults to 200 and the
	 * scales to 1, and only addGunWithScale changes the scales.
	 */
	public static class PartItem
	{
		public float scaleX=1;
		public float scaleY=1;
		public float scaleZ=1;
		int price=200;
		public ArrayList<String> imagePaths=new ArrayList<>();
	}

	/**
	 * The outer index is a category constant. The inner index is the item's registration order
	 * within that category, and that number is what gets saved as the active selection.
	 */
	public ArrayList<ArrayList<PartItem>> categories;
	/**
	 * The selected item per category. It defaults to 0, which is always the spaceman item added
	 * first.
	 */
	int activeIndices[];
	/**
	 * Live prices, with one row per category and one cell per item. Cell 0 of each row is never
	 * loaded and stays 0, and resetPrice sets any cell to 0 and persists it.
	 */
	int prices[][];

	final String activeKeyPrefix="activeres";

	final String priceKeyPrefix="priceres";


	/**
	 * Lists must exist before any add, and spaceman parts must come before registerParts so they
	 * take index 0. loadSelections needs both activeIndices and a fully sized prices table, so it
	 * runs last.
	 */
	public PartsCatalog()
	{
		this.categories = new ArrayList<ArrayList<PartItem>>();
		// Ten lists, one for each constant 0 to 9. activeIndices and prices take their length from
		// this count.
		categories.add(new ArrayList<PartItem>());categories.add(new ArrayList<PartItem>());categories.add(new ArrayList<PartItem>());categories.add(new ArrayList<PartItem>());
		categories.add(new ArrayList<PartItem>());categories.add(new ArrayList<PartItem>());categories.add(new ArrayList<PartItem>());categories.add(new ArrayList<PartItem>());categories.add(new ArrayList<PartItem>());categories.add(new ArrayList<PartItem>());

		activeIndices=new int[categories.size()];

		addSpacemanParts();
		registerParts();

		// Built only after registration because each row's length is that category's final item
		// count. An item registered later would have no price cell.
		prices=new int[categories.size()][];
		for (int a=0;a<categories.size();a++)
		{
			prices[a]=new int[categories.get(a).size()];
		}

		loadSelections();


	}
	/**
	 * These follow the spaceman jetpack, so they take indices 1 to 9. The first two fall back to
	 * the default price of 200.
	 */
	void addJetpackParts()
	{
		addJetpack("parts/jetpacks/jet_pack_01.png");
		addJetpack("parts/jetpacks/jet_pack_03.png");
		addJetpackWithPrice("parts/jetpacks/jet_pack_04.png",300);
		addJetpackWithPrice("parts/jetpacks/jet_pack_05.png",300);
		addJetpackWithPrice("parts/jetpacks/jet_pack_06.png",300);
		addJetpackWithPrice("parts/jetpacks/jet_pack_07.png",300);
		addJetpackWithPrice("parts/jetpacks/jet_pack_jet.png",500);
		addJetpackWithPrice("parts/jetpacks/jet_pack_jet2.png",500);
		addJetpackWithPrice("parts/jetpacks/jet_pack_jet3.png",500);
	}
	/**
	 * The flag routes each call to POCKETS_PRIMARY or POCKETS_SECONDARY, so the same image can
	 * appear in both, as pocket_01 and pocket_04 do. With the spaceman pockets, each of the two
	 * categories ends up with nine items.
	 */
	void addPocketParts()
	{
		addPocket("parts/body_arms_legs/pocket_01.png",true);
		addPocket("parts/body_arms_legs/pocket_02.png",true);
		addPocket("parts/body_arms_legs/pocket_04.png",true);
		addPocketWithPrice("parts/body_arms_legs/pocket_05.png",true,300);
		addPocketWithPrice("parts/body_arms_legs/pocket_06.png",true,300);
		addPocketWithPrice("parts/body_arms_legs/pocket_07.png",true,300);
		addPocketWithPrice("parts/body_arms_legs/pocket_08.png",true,300);
		addPocketWithPrice("parts/body_arms_legs/pocket_09.png",true,300);

		addPocket("parts/body_arms_legs/pocket_01.png",false);
		addPocket("parts/body_arms_legs/pocket_03.png",false);
		addPocket("parts/body_arms_legs/pocket_04.png",false);
		addPocketWithPrice("parts/body_arms_legs/pocket_05.png",false,300);
		addPocketWithPrice("parts/body_arms_legs/pocket_06.png",false,300);
		addPocketWithPrice("parts/body_arms_legs/pocket_07.png",false,300);
		addPocketWithPrice("parts/body_arms_legs/pocket_08.png",false,300);
		addPocketWithPrice("parts/body_arms_legs/pocket_09.png",false,300);
	}
	/**
	 * Each category has its own list, so the order of these calls never shifts indices between
	 * categories. Only the order inside each method matters, and reordering there changes what
	 * saved active indices point to.
	 */
	void registerParts()
	{
		registerBoots();
		addJetpackParts();
		registerBelts();
		registerHelmets();
		registerGloves();
		registerGuns();
		registerBodyPartsAll();

		addPocketParts();

		addShoulderParts();

	}
	/**
	 * Each call pairs two images into one item. The three default-priced ones take indices 1 to 3,
	 * after the spaceman shoulder.
	 */
	void addShoulderParts()
	{
		addShoulder("parts/body_arms_legs/shoulder_03.png","parts/body_arms_legs/shoulder_01.png");
		addShoulder("parts/body_arms_legs/shoulder_02.png","parts/body_arms_legs/shoulder_09.png");
		addShoulder("parts/body_arms_legs/shoulder_05.png","parts/body_arms_legs/shoulder_11.png");

		addShoulderWithPrice("parts/body_arms_legs/shoulder_06.png","parts/body_arms_legs/shoulder_12.png",300);
		addShoulderWithPrice("parts/body_arms_legs/shoulder_07.png","parts/body_arms_legs/shoulder_13.png",300);
		addShoulderWithPrice("parts/body_arms_legs/shoulder_08.png","parts/body_arms_legs/shoulder_14.png",300);
		addShoulderWithPrice("parts/body_arms_legs/shoulder_15.png","parts/body_arms_legs/shoulder_16.png",300);
	}
	/**
	 * Runs before registerParts, so each call here becomes item 0 of its category. That item is
	 * the default selection and the only one whose price is never read from preferences. For
	 * example, addGloves with 8 yields glove_08 through glove_14.
	 */
	void addSpacemanParts()
	{
		addBoots("spaceman/boots/boots_01.png","spaceman/boots/boots_02.png");
		addJetpack("spaceman/jetpacks/jet_pack_02.png");
		addBelt("spaceman/belts_helmet/belt_08.png");
		addHelmet("spaceman/belts_helmet/helmet_01.png");
		addGloves("spaceman/gloves/glove_",8);
		addGun("spaceman/gun/gun_08.png");
		addBodyParts("spaceman/body_arms_legs/",2);
		addPocket("spaceman/body_arms_legs/pocket_03.png",true);
		addPocket("spaceman/body_arms_legs/pocket_02.png",false);
		addShoulder("spaceman/body_arms_legs/shoulder_04.png","spaceman/body_arms_legs/shoulder_10.png");
	}
	/**
	 * A stored active index is used as read. It must stay below its category's item count for
	 * getPart to find an item.
	 */
	void loadSelections()
	{
		Preferences sp=Gdx.app.getPreferences("settingsSpace");
		for (int a=0;a<activeIndices.length;a++) {
			activeIndices[a] = sp.getInteger(activeKeyPrefix+a, 0);

			// the first item of each category has no stored price
			for (int b=1;b<prices[a].length;b++)
			{
				// Keys join prefix, category and item with no separator: category 5, item 12 gives
				// "priceres512". Category indices are single digits, so keys stay distinct. A
				// missing key falls back to the price given at registration.
				prices[a][b]=sp.getInteger(priceKeyPrefix+a+b,categories.get(a).get(b).price);
			}
		}

	}

	/**
	 * Flushing after the put makes the selection persist immediately.
	 */
	void saveActive(int category)
	{
		Preferences sp=Gdx.app.getPreferences("settingsSpace");
		sp.putInteger(activeKeyPrefix+category,activeIndices[category]);
		sp.flush();
	}
	/**
	 * Callers must pass an index below the category's item count, because it is stored and saved
	 * as given.
	 */
	public void setActive(int category, int index)
	{
		activeIndices[category]=index;
		saveActive(category);
	}
	/**
	 * Writes 0 under the same key format loadSelections reads, so the zero price survives a
	 * restart. For item 0 the key is written but never read back.
	 */
	public void resetPrice(int category,int item)
	{
		prices[category][item]=0;
		Preferences sp=Gdx.app.getPreferences("settingsSpace");

		sp.putInteger(priceKeyPrefix+category+item, prices[category][item]);
		sp.flush();
	}
	public int getActiveIndex(int category)
	{
		return activeIndices[category];
	}
	/**
	 * Resolves the current selection for a category. With no saved preferences this is the
	 * spaceman item at index 0.
	 */
	public PartItem getPart(int category)
	{
		return categories.get(category).get(activeIndices[category]);
	}
	/**
	 * Index 0 always yields 0, since that cell is never loaded and is only ever set to 0.
	 */
	public int getPrice(int category, int index)
	{
		return prices[category][index];
	}

	void addBelt(String imagePath)
	{
		addBeltWithPrice(imagePath,200);
	}
	void addBeltWithPrice(String imagePath, int price)
	{
		PartItem p=new PartItem();
		p.imagePaths.add(imagePath);
		p.price=price;
		addPart(BELTS,p);
	}
	void addBodyParts(String pathPrefix,int number)
	{
		addBodyPartsWithPrice(pathPrefix,number,200);
	}
	void addBodyPartsWithPrice(String pathPrefix,int number, int price)
	{
		PartItem p=new PartItem();
		p.price=price;
		// Pads one-digit numbers to two, so 2 becomes "02" and 12 stays "12". The five paths below
		// are always added in the same order: body, lower arm, lower leg, upper arm, upper leg.
		String numberString=number<10? "0"+number : ""+number;

		p.imagePaths.add(pathPrefix+"body_"+numberString+".png");
		p.imagePaths.add(pathPrefix+"lower_arm_"+numberString+".png");
		p.imagePaths.add(pathPrefix+"lower_leg_"+numberString+".png");
		p.imagePaths.add(pathPrefix+"upper_arm_"+numberString+".png");
		p.imagePaths.add(pathPrefix+"upper_leg_"+numberString+".png");

		addPart(BODY_PARTS,p);
	}
	void addBoots(String pathLeft, String pathRight)
	{
		addBootsWithPrice(pathLeft,pathRight,200);
	}
	void addBootsWithPrice(String pathLeft, String pathRight, int price)
	{
		PartItem p=new PartItem();
		p.imagePaths.add(pathLeft);
		p.imagePaths.add(pathRight);
		p.price=price;

		addPart(BOOTS,p);
	}
	void addGloves(String pathPrefix,int number)
	{
		addGlovesWithPrice(pathPrefix,number,200);
	}
	void addGlovesWithPrice(String pathPrefix,int number, int price)
	{
		PartItem p=new PartItem();
		// Builds seven consecutive file numbers starting at number: 15 gives glove_15.png to
		// glove_21.png, and 1 gives glove_01.png to glove_07.png. This is why the start values in
		// registerGloves step by 7.
		for (int a=0;a<7;a++)
		{
			int num=a+number;
			String resultString=pathPrefix;

			if (num<10)
				resultString+="0";
			resultString+=""+num;
			resultString+=".png";

			p.imagePaths.add(resultString);
		}
		p.price=price;
		addPart(GLOVES,p);
	}
	void addGun(String path)
	{
		addGunWithScale(path,200,1,1,1);
	}
	void addGunWithPrice(String path,int price)
	{
		addGunWithScale(path,price,1,1,1);
	}
	/**
	 * The only builder that sets scales. Every other item keeps 1, 1, 1.
	 */
	void addGunWithScale(String path,int price,float sx,float sy,float sz)
	{
		PartItem p=new PartItem();
		p.imagePaths.add(path);

		p.price=price;
		p.scaleX=sx;
		p.scaleY=sy;
		p.scaleZ=sz;

		addPart(GUNS,p);
	}
	void addHelmet(String path)
	{
		addHelmetWithPrice(path,200);
	}
	void addHelmetWithPrice(String path,int price)
	{
		PartItem p=new PartItem();
		p.imagePaths.add(path);
		p.price=price;

		addPart(HELMETS,p);
	}
	void addJetpack(String path)
	{
		addJetpackWithPrice(path,200);
	}
	void addJetpackWithPrice(String path, int price)
	{
		PartItem p=new PartItem();
		p.imagePaths.add(path);
		p.price=price;

		addPart(JETPACKS,p);
	}
	void addPocket(String path, boolean primary)
	{
		addPocketWithPrice(path,primary,200);
	}
	void addPocketWithPrice(String path, boolean primary, int price)
	{
		PartItem p=new PartItem();
		p.imagePaths.add(path);
		p.price=price;

		if (primary)
			addPart(POCKETS_PRIMARY,p);
		else
			addPart(POCKETS_SECONDARY,p);
	}
	void addPart(int index, PartItem part)
	{
		// Appends, so a part's index is the list size before the call.
		categories.get(index).add(part);
	}
	void addShoulder(String pathLeft,String pathRight)
	{
		addShoulderWithPrice(pathLeft,pathRight,200);
	}
	void addShoulderWithPrice(String pathLeft,String pathRight, int price)
	{
		PartItem p=new PartItem();
		p.imagePaths.add(pathLeft);
		p.imagePaths.add(pathRight);
		p.price=price;

		addPart(SHOULDERS,p);
	}
	void registerBelts()
	{
		addBelt("parts/belts_helmet/belt_02.png");
		addBelt("parts/belts_helmet/belt_03.png");
		addBelt("parts/belts_helmet/belt_04.png");
		addBeltWithPrice("parts/belts_helmet/belt_05.png",300);
		addBeltWithPrice("parts/belts_helmet/belt_06.png",300);
		addBeltWithPrice("parts/belts_helmet/belt_07.png",300);
		addBeltWithPrice("parts/belts_helmet/belt_08.png",300);
		addBeltWithPrice("parts/belts_helmet/belt_09.png",300);
	}
	void registerBodyPartsAll()
	{
		addBodyParts("parts/body_arms_legs/",1);
		addBodyParts("parts/body_arms_legs/",3);
		addBodyParts("parts/body_arms_legs/",4);

		addBodyPartsWithPrice("parts/body_arms_legs/",5,300);
		addBodyPartsWithPrice("parts/body_arms_legs/",6,300);
		addBodyPartsWithPrice("parts/body_arms_legs/",7,300);
		addBodyPartsWithPrice("parts/body_arms_legs/",8,300);
	}
	void registerBoots()
	{
		addBoots("parts/boots/boots_03.png","parts/boots/boots_04.png");
		addBoots("parts/boots/boots_05.png","parts/boots/boots_06.png");
		addBoots("parts/boots/boots_07.png","parts/boots/boots_08.png");
		// List order sets the index, not the file number: boots_13/14 becomes index 4, ahead of
		// boots_09/10 at index 5.
		addBootsWithPrice("parts/boots/boots_13.png","parts/boots/boots_14.png",300);
		addBootsWithPrice("parts/boots/boots_09.png","parts/boots/boots_10.png",300);
		addBootsWithPrice("parts/boots/boots_11.png","parts/boots/boots_12.png",300);
		addBootsWithPrice("parts/boots/boots_15.png","parts/boots/boots_16.png",300);
		addBootsWithPrice("parts/boots/boots_17.png","parts/boots/boots_18.png",300);
	}
	void registerGloves()
	{
		addGloves("parts/gloves/glove_",1);
		addGloves("parts/gloves/glove_",15);
		addGloves("parts/gloves/glove_",22);
		addGlovesWithPrice("parts/gloves/glove_",29,300);
		addGlovesWithPrice("parts/gloves/glove_",36,300);
		addGlovesWithPrice("parts/gloves/glove_",43,300);
		addGlovesWithPrice("parts/gloves/glove_",50,300);
		addGlovesWithPrice("parts/gloves/glove_",57,300);
		addGlovesWithPrice("parts/gloves/glove_",64,300);
	}
	void registerGuns()
	{
		addGun("parts/gun/gun_01.png");
		addGun("parts/gun/gun_02.png");
		addGun("parts/gun/gun_03.png");
		addGunWithPrice("parts/gun/gun_04.png",300);
		addGunWithPrice("parts/gun/gun_05.png",300);
		addGunWithPrice("parts/gun/gun_06.png",300);
		addGunWithPrice("parts/gun/gun_07.png",300);
		// Jet guns cost 500 and carry an x scale of 0.85 with y and z at 1.1.
		addGunWithScale("parts/gun/gun_jet.png",500,0.85f,1.1f,1.1f);
		addGunWithScale("parts/gun/gun_jet2.png",500,0.85f,1.1f,1.1f);
		addGunWithScale("parts/gun/gun_jet3.png",500,0.85f,1.1f,1.1f);
		addGunWithScale("parts/gun/gun_jet4.png",500,0.85f,1.1f,1.1f);
		addGunWithScale("parts/gun/gun_jet5.png",500,0.85f,1.1f,1.1f);
	}
	void registerHelmets()
	{
		addHelmet("parts/belts_helmet/helmet_02.png");
		addHelmet("parts/belts_helmet/helmet_03.png");
		addHelmet("parts/belts_helmet/helmet_04.png");
		addHelmetWithPrice("parts/belts_helmet/helmet_05.png",300);
		addHelmetWithPrice("parts/belts_helmet/helmet_06.png",300);
		addHelmetWithPrice("parts/belts_helmet/helmet_07.png",300);
		addHelmetWithPrice("parts/belts_helmet/helmet_08.png",300);
		// These three shaped helmets cost 2000, the highest price set anywhere in the catalog.
		addHelmetWithPrice("parts/belts_helmet/helmet_triangle.png",2000);
		addHelmetWithPrice("parts/belts_helmet/helmet_quad.png",2000);
		addHelmetWithPrice("parts/belts_helmet/helmet_circle.png",2000);
	}

}
