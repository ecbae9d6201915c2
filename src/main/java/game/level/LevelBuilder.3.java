package game.level;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.raldavik.mkenin.runner.RunnerScreen;
import app.engine.input.ContactHandler;
import app.entity.BodyVectorPair;
import app.entity.ButtonTrigger;
import app.entity.MovingSprite;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.math.Vector2;
import game.scene.StarProgress;
import com.badlogic.gdx.maps.tiled.objects.TiledMapTileMapObject;
import ui.BitmapLabel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LevelBuilder extends BaseScreen {
	
	private World world;
    private com.badlogic.gdx.physics.box2d.Box2DDebugRenderer contactListener;
	ContactHandler effects;

	private TiledMap levelLoader;
	OrthographicCamera camera;
	
	float timeStep = 1.0f / 60.0f;
	
	private com.badlogic.gdx.utils.Array[] layers;
	Sprite [] sprites;
	Sprite background;
	Sprite endSprite;
	Sprite coinSprite;
	Sprite marker;
	Sprite attackButton;
	Sprite [] decorSprites;
	Sprite [] extraSprites;
	Sprite bannerGlows[];
	
	Sprite helpArrow;	
	
	BitmapLabel helpLabel;	
		
	BitmapLabel dangerActor;
	BitmapLabel bestLabel;
	BitmapLabel background2;
	BitmapLabel cloudLayer;
	BitmapLabel scoreLabel;
	BitmapLabel coinLabel;
	BitmapLabel backLayer;
	BitmapLabel [] bridgeLayers;
	
	Sprite exitSprite;
	Sprite flagSprite;
	
	Group group;
	Vector2 gravity;
	
	Sprite panelSprite;
	
	float elapsed;
	
	MovingSprite []  backgroundLayers;
	
	static class Anchor {
		Vector2 anchorA;
		Vector2 anchorB;
		float length;
	}
	
	Anchor  [] anchors;
	float ropeLength;
	Vector2 [] buttonPositions;
	
	boolean finished2 = false;
	int coinCount = 0;
	boolean clampRight = false;
	int selectedId = -1;
	int dragId = -1;
	
	
	BitmapLabel boxActor;
	int clickCount = 0;
	float elapsedTime = 0;
	private com.badlogic.gdx.utils.Array collectedMagnets = new com.badlogic.gdx.utils.Array();
	int activeIndex = -1;
	StarProgress activeTrigger = null;
	boolean playing = false;
	boolean hintsReady = false;
	float ballSize = 45;
	BitmapLabel timerLabel;
	
	int activeConnector = -1;
	
	Vector2 lastPoint = new Vector2();
	
	float gravityBoost = 0;
	
	Map anchorBodies = new HashMap<>();
	Map bodiesById = new HashMap<>();
	Map connectorsById = new HashMap<>();
	Map jointsById = new HashMap<>();
	Map triggerById = new HashMap<>();
	private com.badlogic.gdx.utils.Array finishList = new com.badlogic.gdx.utils.Array();
	
	private Map actorsByKey = new HashMap<>();
	
	void createGameOverPanel() {
		float padX = RunnerScreen.viewOffsetX;
		float padY = RunnerScreen.viewOffsetY * 1.1f;
		
		panelSprite = new Sprite(RunnerScreen.assets.getTexture("gameOverMaket"), 0, 0, 411, 384);
		elapsed = padY;
		panelSprite.setSize(gravity.x, gravity.y);
		panelSprite.setCenter(padX, elapsed);
		
		anchors = new Anchor[3];
		anchors [0] = new Anchor();
		anchors [1] = new Anchor();
		anchors [2] = new Anchor();
		
		
		anchors[0].anchorA = new Vector2(padX - gravity.x / 3.4f - gravity.x /  80f, elapsed + gravity.y / 2.4f);
		anchors[0].anchorB = new Vector2(gravity.x / 3.4f * 1.15f, gravity.x / 3.7f * 1.15f);
		anchors[0].length = 20;
		
		anchors[1].anchorA = new Vector2(padX  - gravity.x / 80f, elapsed + gravity.y / 2);
		anchors[1].anchorB = new Vector2(gravity.x / 2.5f * 1.15f, gravity.x / 2.6f * 1.15f);
		anchors[1].length = 0;
		
		anchors[2].anchorA = new Vector2(padX  + gravity.x / 3.4f - gravity.x /  80f, elapsed + gravity.y / 2.4f - 10);
		anchors[2].anchorB = new Vector2(gravity.x / 3.4f * 1.15f, gravity.x / 3.7f * 1.15f);
		anchors[2].length = -20;
		
		
		backgroundLayers = new MovingSprite [3];
		bannerGlows = new Sprite [3];
		
		for (int i = 0; i < 3; i++) {
			backgroundLayers[i] = new MovingSprite(RunnerScreen.assets.getTexture("gameOverMaket"), 410, 5, 179, 168);
			backgroundLayers[i].setSize(0, 0);
			backgroundLayers[i].launch(anchors[i].anchorB.x, anchors[i].anchorB.y, 0.5f);
			backgroundLayers[i].setCenter(anchors[i].anchorA.x - 5, anchors[i].anchorA.y);
			backgroundLayers[i].setRotation(anchors[i].length);

			bannerGlows[i] = new Sprite(RunnerScreen.assets.getTexture("gameOverMaket"), 288, 384, 137, 128);
			bannerGlows[i].setSize(anchors[i].anchorB.x * 0.75f, anchors[i].anchorB.y * 0.75f);
			bannerGlows[i].setCenter(anchors[i].anchorA.x - 5, anchors[i].anchorA.y);
			bannerGlows[i].setRotation(anchors[i].length);
		}
		
		ropeLength = gravity.x /5.0f;
		
		buttonPositions = new Vector2[3];
		
		buttonPositions[1] = new Vector2(padX - 5, elapsed - gravity.y /2.23f);
		buttonPositions[0] = new Vector2(buttonPositions[1].x - ropeLength * 1.1f, buttonPositions[1].y - 4);
		buttonPositions[2] = new Vector2(buttonPositions[1].x + ropeLength *1.1f, buttonPositions[1].y - 0);
		sprites = new Sprite[3];
		
		TextureRegion[] re = new TextureRegion[3];
		re[0] = new TextureRegion(RunnerScreen.assets.getTexture("gameOverMaket"), 443, 183, 109, 109);		
		re[1] = new TextureRegion(RunnerScreen.assets.getTexture("gameOverMaket"), 443, 290, 109, 109);
		re[2] = new TextureRegion(RunnerScreen.assets.getTexture("gameOverMaket"), 443, 400, 109, 109);

		for (int i = 0; i < 3; i++) {

			sprites[i] = new Sprite(re[i]);
			sprites[i].setSize(ropeLength, ropeLength);
			sprites[i].setCenter(buttonPositions[i].x, buttonPositions[i].y);
		}

		float coinSize = gravity.y / 6; 
		
		coinSprite = new Sprite(RunnerScreen.assets.getTexture("gameOverMaket"), 0, 384, 75, 75);		
		coinSprite.setSize(coinSize, coinSize);
		coinSprite.setCenter(panelSprite.getX() + coinSize * 1.5f, elapsed + coinSize * 0.6f);
		
		background = new Sprite(RunnerScreen.assets.getTexture("gameOverMaket"), 76, 384, 75, 75);		
		background.setSize(coinSize, coinSize);
		background.setCenter(panelSprite.getX() + coinSize * 1.5f, elapsed - coinSize * 0.6f);
		
		exitSprite = new Sprite(RunnerScreen.assets.getTexture("gameOverMaket"), 0, 460, 161, 52);		
		exitSprite.setSize(gravity.x - coinSize * 3.3f, coinSize * 0.75f);
		exitSprite.setPosition(coinSprite.getX() + coinSize + 20, coinSprite.getY() + coinSize / 2 - exitSprite.getHeight() / 2);
		
		flagSprite = new Sprite(RunnerScreen.assets.getTexture("gameOverMaket"), 0, 460, 161, 52);		
		flagSprite.setSize(gravity.x - coinSize * 3.3f, coinSize * 0.75f);
		flagSprite.setPosition(background.getX() + coinSize + 20, background.getY() + coinSize / 2 - flagSprite.getHeight() / 2);
		
		scoreLabel = new BitmapLabel(RunnerScreen.gothicFont, "1234");
		scoreLabel.setFontScale(0.4f);
		
		scoreLabel.setPosition(exitSprite.getX() + exitSprite.getWidth() - 10, coinSprite.getY() + coinSize / 2, 16);		
		scoreLabel.setColor(0.3f, 1, 0.3f, 0.9f);
		
		coinLabel = new BitmapLabel(RunnerScreen.gothicFont, "");
		coinLabel.setFontScale(0.4f);
		coinLabel.setPosition(flagSprite.getX() + flagSprite.getWidth() - 10, background.getY() + coinSize / 2, 16);
		coinLabel.setColor(0.9f, 0.9f, 0.3f, 0.9f);		


		buildButtonPanels(gravity.x * 0.85f);
	}
	
	void loadBody(MapObject object) {

		Integer pId = ( (Integer)object.getProperties().get("id"));
		Body body = (Body) bodiesById.get(pId);
		float width = (Float)object.getProperties().get("width");
		
		float shiftX = 0;
		float shiftY = - ((Float)object.getProperties().get("height")) / 3.0f / 100.0f;
		
		Vector2 axis = new Vector2(shiftX, shiftY);
		Vector2 firstPoint = body.getWorldPoint(axis);
		int movewithId = -1;
		
		if (object.getProperties().containsKey("movewith")) {
			movewithId = (Integer)object.getProperties().get("movewith");
		}
		
		Body secondBody = null;
		
		if (movewithId >= 0) {
			secondBody = (Body) bodiesById.get(movewithId);
		}

		if (secondBody == null) {
			createConnectPoint(firstPoint.x, firstPoint.y, activeIndex + 1000, -1);
			secondBody = ((BodyVectorPair) anchorBodies.get(activeIndex)).getBody();			
		}
		
		// the same vector is reused as the joint axis, turned by the body's angle
		axis.x = 0;
		axis.y = 1;
		
		axis.rotateRad(body.getAngle());

		boolean out = false;
		float outShift = 1.0f;

		if (object.getProperties().containsKey("spring")) {
			out = (Boolean)object.getProperties().get("spring");
		}

		if (object.getProperties().containsKey("springspeedmul")) {
			outShift = (Float)object.getProperties().get("springspeedmul");
		}

		createPrismaticJoint(body, pId, secondBody, firstPoint, axis.x, axis.y, out, outShift);

		ButtonTrigger trigger = (ButtonTrigger)findObject(body);
		
		if (trigger != null) {

			if (object.getProperties().containsKey("unclicktrigger")) {
				trigger.firstId =  (Integer)object.getProperties().get("unclicktrigger");
			}			

			
			if (object.getProperties().containsKey("connectto")) {
				int innerId = (Integer)object.getProperties().get("connectto");

				boolean reverse = false;

				if (object.getProperties().containsKey("reverse")) {
					reverse = (Boolean) object.getProperties().get("reverse");
				}

				if (object.getProperties().containsKey("oneclick")) {
					trigger.visible3 = (Boolean) object.getProperties().get("oneclick");
				}

				if (object.getProperties().containsKey("unclick")) {
					trigger.locked = (Boolean) object.getProperties().get("unclick");
				}
				
				if (object.getProperties().containsKey("destroy")) {
					trigger.enabled = (Boolean) object.getProperties().get("destroy");
				}
				
				if (object.getProperties().containsKey("sound")) {
					trigger.message = (String) object.getProperties().get("sound");
				}
				
				if (object.getProperties().containsKey("renderthislayer")) {
					trigger.active = (Boolean) object.getProperties().get("renderthislayer");
				}				

				
				trigger.configure(innerId, reverse, 10);
				actorsByKey.put((Integer)object.getProperties().get("id"), trigger);				
			}
		}
	}

	void createHud () {
		float textScale = 0.85f;
		float toolScale = 0.8f;
		
		background2 = new BitmapLabel(RunnerScreen.arialFont, runner.getFirstText("winnerStr"));
		background2.setFontScale(textScale);
		background2.setPosition(anchors[1].anchorA.x, RunnerScreen.viewOffsetY * 1.1f + gravity.y / 3.5f, 1);
		background2.setColor(1, 1, 1, 1);

		dangerActor = new BitmapLabel(RunnerScreen.arialFont, runner.getFirstText("lostGameStr"));
		dangerActor.setFontScale(textScale);
		dangerActor.setPosition(anchors[1].anchorA.x, RunnerScreen.viewOffsetY * 1.1f + gravity.y / 3.5f, 1);		
		dangerActor.setColor(1, 1, 1, 1);

		bestLabel = new BitmapLabel(RunnerScreen.arialFont, "");
		bestLabel.setFontScale(toolScale - 0.1f);
		bestLabel.setPosition(RunnerScreen.viewOffsetX - 5, elapsed - gravity.y / 5.99f, 1);
		bestLabel.setColor(0, 0, 0, 1);
		
		cloudLayer = new BitmapLabel(RunnerScreen.arialFont, runner.getFirstText("pauseStr"));
		cloudLayer.setFontScale(1);
		cloudLayer.setPosition(RunnerScreen.viewOffsetX, RunnerScreen.viewOffsetY + 110, 1);
		cloudLayer.setColor(0.9f, 0.9f, 0.9f, 1);				

		boxActor = new BitmapLabel(RunnerScreen.arialFont, "");
		boxActor.setFontScale(toolScale);
		boxActor.setPosition(RunnerScreen.viewOffsetX, 823, 1);
		
		timerLabel = new BitmapLabel(RunnerScreen.arialFont, "00:00");
		timerLabel.setFontScale(0.5f);
		timerLabel.setPosition(10, 723, 8);
		timerLabel.setColor(1, 1, 1, 1);		
		
		backLayer = new BitmapLabel(RunnerScreen.arialFont, runner.getFirstText("loadingStr"));
		backLayer.setFontScale(1.2f);
		backLayer.setPosition(RunnerScreen.viewOffsetX, 50, 1);
		backLayer.setColor(0.9f, 0.9f, 0, 0.9f);
	}
	
	
	Body createBall(float x, float y, float size, FixtureDef ft) {
		BodyDef bd = new BodyDef();
		bd.type = BodyType.DynamicBody;
		ft.friction = 0.1f;
		ft.density = 0.07405556f;
		ft.restitution = 0;
		bd.position.set(x / 100.0f, y / 100.0f);

		Body body = world.createBody(bd);
				
		Shape shape = new CircleShape();
		shape.setRadius(size * 1.0f / 100.0f);
		ft.shape = shape;
		ft.filter.categoryBits = 0x0008;
		ft.filter.maskBits = 1970;

		Fixture ballFixture = body.createFixture(ft);
		ballFixture.setUserData("player");
		
		return body;
	}


	void createHelpArrows() {
		extraSprites = new Sprite[3];
		bridgeLayers = new BitmapLabel[3];
		
		helpTexts = new String[]{
				runner.getFirstText("moveStr"),
				runner.getFirstText("shootStr"),
				runner.getFirstText("flyStr"),
		};
		
		
		for (int i = 0; i < extraSprites.length; i++) {
			extraSprites [i] = new Sprite(RunnerScreen.assets.getTexture("helpArrow"));
			extraSprites[i].setSize(256, 76);
			extraSprites[i].setColor(1, 1, 1, 0.9f);
			
			bridgeLayers[i] = new BitmapLabel(RunnerScreen.arialFont, helpTexts[i]);
			bridgeLayers[i].setFontScale(0.8f);
			bridgeLayers[i].setColor(1, 1, 1, 0.9f);			
		}
		
		
		extraSprites[0].setRotation(-90);
		extraSprites[0].setPosition(moveRightSprite.getX() + 50, moveRightSprite.getY() + moveRightSprite.getHeight() + 100);
		
		extraSprites[1].setRotation(-30);
		extraSprites[1].setPosition(attackButton.getX() - 270, attackButton.getY() + attackButton.getHeight() / 2 );
		extraSprites[1].flip(false, true);
		
		extraSprites[2].setRotation(-70);
		extraSprites[2].setPosition(endSprite.getX() - 160, endSprite.getY() + endSprite.getHeight());
		extraSprites[2].flip(false, true);
		
		bridgeLayers[0].setPosition(extraSprites[0].getX(), extraSprites[0].getY() + extraSprites[0].getWidth() - 50, 1);		
		bridgeLayers[1].setPosition(extraSprites[1].getX(), extraSprites[1].getY() + extraSprites[1].getHeight() + 100, 1);
		bridgeLayers[2].setPosition(extraSprites[2].getX() + 150, extraSprites[2].getY() + extraSprites[2].getWidth() - 50, 1);		

		helpArrow = extraSprites [1];
		helpLabel = bridgeLayers[1];
		
		if (levelIndex == 0) {
			playing = true;
		}
		
		hintsReady = true;
	}	
	
	
	// Registers a connect point; it is jointed to the body with the given id when that body exists, else it stays static.
	void createConnectPoint(float tx, float ty, int nameIndex, int index) {
		
		Body one = null;
		
		BodyDef bd = new BodyDef();
		FixtureDef ft = new FixtureDef();
		
		if (index > 0)
			one = (Body) bodiesById.get(index);
		
		if (one == null) {
			bd.type = BodyType.StaticBody;
		} else {
			bd.type = BodyType.DynamicBody;
		}
		
		bd.position.set(tx, ty);
		
		Body connectPoint = world.createBody(bd);
		Shape shape = new CircleShape();
		shape.setRadius(ballSize / 2 / 100);
		
		ft.shape = shape;
		ft.isSensor = true;
		
		connectPoint.setAwake(false);
		
		shape.dispose();
		
		if (one != null) {
			addRevoluteJoint(nameIndex, connectPoint, one, connectPoint.getWorldCenter());
			anchorBodies.put(nameIndex, new BodyVectorPair(one, connectPoint.getWorldCenter()));		
		} else {
			anchorBodies.put(nameIndex, new BodyVectorPair(connectPoint, connectPoint.getWorldCenter()));		
		}
		
		activeIndex = nameIndex;
	}
	
	
	void initTriggers (MapObjects objects) {
		Iterator <MapObject> iterator = ((Iterable<MapObject>) objects).iterator();
		
		while (iterator.hasNext()) {
			MapObject object = iterator.next();
			
			float x = 0;
			float y = 0;
			float width = 0;
			float height = 0;
			
			if (object.getClass() == TiledMapTileMapObject.class) {
				TiledMapTileMapObject o = (TiledMapTileMapObject) object;
				float sx = o.getScaleX();
				float sy = o.getScaleY();
				x = (Float) object.getProperties().get("x");
				y = (Float) object.getProperties().get("y");
				width = (Float) object.getProperties().get("width");
				height = (Float) object.getProperties().get("height");
				
				

				if (object.getProperties().containsKey("light")) {
					float light = (Float)object.getProperties().get("light");
				}
			}
		}
	}
	
	boolean finished = false;
	
	int levelIndex = 0;

	void initLevel () {
		effects = new ContactHandler(runner, bodiesById);
		world = new World(new Vector2(0, -3.81f), false);
		createGround();
		
		boxActor.setText(runner.getFirstText("levelStr") + " " +  (levelIndex + 1));
		
		idleCountdown = 4;

		createSprites();
		
		if (levelIndex < 2) {
			RunnerScreen.assets.queueTexture("helpArrow.png", "helpArrow");
			createHelpArrows();
		}
		

		camera = new OrthographicCamera();
		camera.setToOrtho(false, RunnerScreen.viewWidth / 100.0f, 8.53f);		
		world.setContinuousPhysics(true);
		world.setContactListener(effects);
		contactListener = new com.badlogic.gdx.physics.box2d.Box2DDebugRenderer();		
		runner.reportEvent("runnerball2", "start", "level_" + levelIndex);
		
		loadMap();
		loadConnectPoints();
		
		createPlayer();

		
		createTriggers();
		loadPolygons();
		loadObjects();
		processTriggers();
		updateCamera(0);
		finished2 = false;
		runner.resumeMusic(clampRight);
	}
	
	void loadConnectPoints () {
		MapLayer layer = levelLoader.getLayers().get("connectpoints");
		
		if (layer != null) {
			Iterator<MapObject> iterator = ((Iterable<MapObject>) layer.getObjects()).iterator();
			
			while (iterator.hasNext()) {
				MapObject object = iterator.next();
				int connectTo = -1;
				
				if (object.getProperties().containsKey("connectto")) {
					connectTo = (Integer)object.getProperties().get("connectto"); 
				}				
				
				createConnectPoint((Float)object.getProperties().get("x")/ 100, (Float)object.getProperties().get("y") / 100, (Integer)object.getProperties().get("id"), connectTo);
			}
		}
	}
	
	float idleCountdown = 4;
		

	String [] helpTexts;
}
