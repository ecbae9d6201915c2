package game.level;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.maps.objects.PolylineMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.FixtureDef;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.raldavik.mkenin.runner.RunnerScreen;
import app.entity.EnemyBehavior;
import app.entity.FinishFlag;
import app.entity.Flame;
import app.entity.FlyingBomber;
import app.entity.MovingSprite;
import app.entity.RollingEnemy;
import app.entity.SpacemanPlayer;
import app.entity.Spawn;
import app.engine.input.ContactHandler;
import game.scene.EnergyMeter;
import game.scene.StarProgress;
import com.badlogic.gdx.Gdx;
import ui.BitmapLabel;
import java.util.HashMap;
import java.util.Map;

import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapLayers;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;

/**
 * Builds the physics bodies, sprites and map layers of a level from its tiled map objects,
 * and loads and resets level state.
 */
public class LevelBuilder extends BaseScreen {
	ContactHandler effects;
	Sprite panelSprite;
	Sprite frameSprite;
	Image[] images;
	MovingSprite[] backgroundLayers;
	BitmapLabel timerLabel;
	private TiledMap levelLoader;
	private float pixelsPerTile;
	private OrthogonalTiledMapRenderer cameraController;
	private SpacemanPlayer player;
	Sprite iconSprite;
	TextureRegion[] regions;
	Sprite[] hudSprites;
	Sprite[] bgSprites;
	private World world;
	Sprite markerSprite;
	private com.badlogic.gdx.physics.box2d.Box2DDebugRenderer contactListener;
	Sprite badgeSprite;
	Sprite shadeSprite;
	Anchor[] anchors;
	Vector2[] anchorPoints;
	private Array[] layers;
	BitmapLabel[] labels;
	BitmapLabel titleLabel;
	Body playerBody;
	BitmapLabel levelLabel;
	BitmapLabel coinLabel;
	Sprite glowSprite;
	boolean paused=false;
	int coinCount=0;
	
	boolean finished3=false;
	int activeBallId=-1,targetIndex=-1;
	boolean hasSpawned=false,respawning=false;
	int bonusLevel = 0;
	boolean clampRight=false;

	int clickCount=0;
	float elapsedTime=0;
	float cameraScale=2.1f;

	private Array collectedCoins=new Array();

	Map dynamicObjects =new HashMap();
	Map flamesById=new HashMap();
	Map bodyIdToBody =new HashMap();
	Map entityMap=new HashMap();
	Map layerSet=new HashMap();

	private Array collectedMagnets=new Array();
	int activeIndex=-1;
	private Array enemies=new Array();

	StarProgress activeTrigger=null;
	EnergyMeter energyMeter=null;
	int loadedCount=0;
	Spawn extraLife=null;
	boolean playing=false;
	float ballSize=45.0f;

	int bonusLevelSpawns=0;
	byte phase=0;
	int balloonCount = 0;
	int score = 0;
	int ballLayer=-1;
	
	float cameraX=0;
	float boostTime=0;

	boolean canAdvance=false;
	boolean bonusClaimed=false;

	Map anchorBodies=new HashMap();
	Map bodiesById=new HashMap();
	Map objectsById=new HashMap();
	Map jointsById=new HashMap();
	Map bindingsById=new HashMap();
	Map triggerById=new HashMap();
	Map spritesById=new HashMap();
	Map groupsById=new HashMap();
	private Array checkpoints=new Array();

	private Array finishList = new Array();
	private Array actionQueue = new Array();
	private Map actorsByKey = new HashMap();

	boolean canMove=true;
	boolean locked=false;

	float fadeAlpha=-1.0f;
	boolean finished=false;
	int levelIndex=0;

	float levelWidth=0;
	float maxY = 0f;
	float screenWidth=1280;
	int lastLayer=-1;

	void addEjik(MapObject obj, int layerIndex){
	    BodyDef bodyDef = new BodyDef();
	    FixtureDef fixtureDef = new FixtureDef();
	    bodyDef.type = BodyDef.BodyType.DynamicBody;
	    
	    // Map coordinates are in pixels and the world uses 100 pixels per unit, so 320 px becomes
	    // 3.2.
	    float x = ((Float)obj.getProperties().get("x")) / 100.0f;
	    float y = ((Float)obj.getProperties().get("y")) / 100.0f;
	    // Width and height stay in pixels here; RollingEnemy receives them unscaled.
	    float width = ((Float)obj.getProperties().get("width")) / 1.0F;
	    float height = ((Float)obj.getProperties().get("height")) / 1.0F;
	    
	    Shape circleShape = new CircleShape();
	    // The radius is 0.6 of the pixel width in world units, so a 64 px object gets a radius of
	    // 0.384.
	    float hbig = 0.6f * width / 100.0f;
	    circleShape.setRadius(hbig);
	    
	    fixtureDef.shape = circleShape;
	    fixtureDef.filter.categoryBits = (short)32;
	    fixtureDef.density = 0.3f;
	    fixtureDef.friction = 0.2f;
	    fixtureDef.restitution = 0.0f;
	    
	    // The centre is offset by the full width and height in world units: x = 320 px and width =
	    // 64 gives 3.2 + 0.64 = 3.84.
	    bodyDef.position.set(x + width / 100.0f, y + height / 100.0f);
	    Body body = world.createBody(bodyDef);
	    body.createFixture(fixtureDef).setUserData("enemy");
	    body.setFixedRotation(true);
	    body.setAwake(true);
	    // The fixture holds its own copy of the shape, so the shape can be disposed once
	    // createFixture has returned.
	    circleShape.dispose();
	    
	    RunnerScreen.assets.queueTexture("Monsters/ejik.png", "ejik");
	    RollingEnemy ejik = new RollingEnemy(body, width, height);
	    
	    // The enemy starts moving only if "movex" is set; "time" then defaults to 1.0.
	    if (obj.getProperties().containsKey("movex")) {
	        float movex = ((Float)obj.getProperties().get("movex")) / 100.0f;
	        float speed = 1.0f;
	        if (obj.getProperties().containsKey("time")) {
	            speed = ((Float)obj.getProperties().get("time")).floatValue();
	        }
	        ejik.start(movex, speed);
	    }
	    
	    layers[layerIndex].add(ejik);

	    ejik.layer = ((Integer)obj.getProperties().get("id"));
	    body.setUserData(ejik);
	}
	
	
	void loadObjects(int index,MapObjects objects){
		Body body;
		for (MapObject object : objects) {
			// Objects with no "type" property are skipped entirely.
			if(!object.getProperties().containsKey("type"))
				continue;
			String key=(String)object.getProperties().get("type");
			if(key.equals("moneta")){
				createMovingLamp(object,index);
			}
			else if(key.equals("star")){
				createLamp(object,index);
				loadedCount++;
			}
			else if(key.equals("live")){
				addExtraLive(object,index);
			}
			else if(key.equals("startpos")){
				addSpawnRect(object,index);
			}
			else if(key.equals("finishpos")){
				addFinishPos(object,index);
			}
			else if(key.equals("flame")){
				addFlame(object,index);
			}
			else if(key.equals("ball")){
				spawnBall(object,index);
			}
			else if(key.equals("box")){
				createBoxBody(object,index);
			}
			else if(key.equals("ejik")){
				// Each enemy type adds to balloonCount, and loadMap later passes that count to
				// StarProgress.
				balloonCount++;
				addEjik(object,index);
			}
			else if(key.equals("alien_fly")){
				balloonCount++;
				addAlienFly(object,index);
			}
			else if(key.equals("alien_lazer")){
				balloonCount++;
				spawnEnemy(object,index);
			}
			else if(key.equals("alien")){
				balloonCount++;
				createAlien(object,index);
			}
			else if(key.equals("jump")){
				createJumpSpring(object,index);
			}
			else if(key.equals("jumpgrib")){
				createJumpMushroom(object,index);
			}
			else if(key.equals("water")){
				createWaterBody(object,index);
			}
			else if(key.equals("lift")){
				createLiftBox(object,index);
			}
			else if(key.equals("papperbox")){
				createPaperBox(object,index);
			}
			else if(key.equals("pila")){
				addCircle(object,index);
			}
			else if(key.equals("rope")){
				createRope(object,index);
			}
			else if(key.equals("platform")){
				addPlatform(object,index);
			}
			else if(key.equals("valun")){
				createBallBody(object,index);
			}
			else if(key.equals("wood")){
				createFixedBox(object,index);
			}
			else if(key.equals("shipi")){
				createMovingBody(object,index);
			}
			else if(key.equals("spike")){
				createSpike(object,index);
			}
			else if(key.equals("foldplatform")){
				createFoldingPlatform(object,index);
			}
			else if(key.equals("foldplatformturned")){
				createHingedPlatform(object,index);
			}
			else if(key.equals("wheel")){
				createCircleBody(object,index);
			}
			else if(key.equals("pauk")){
				balloonCount++;
				createEnemy(object,index);
			}
			else if(key.equals("bee")){
				balloonCount++;
				createMoverBody(object,index);
			}
			else if(key.equals("rubilnik")){
				createBoxBody3(object,index);
			}
			else if(key.equals("button")){
				createCrateBody(object,index);
			}
			else if(key.equals("bulova")){
				createShipBody(object,index);
			}
			else if(key.equals("picture")){
				createLightSprite(object,index);
			}
			else if(key.equals("path")){
				registerSpawnArea(object);
			}
			else if(key.equals("trigger")||key.equals("joint")||key.equals("gear")||key.equals("timer")||key.equals("killtrigger")){
				// these objects create no body here
			}
			else{
				boolean dynamic=false;
				Shape shape;
				// Other object kinds get no body and are skipped.
				if (object instanceof RectangleMapObject) {
					shape= buildBoxShape((RectangleMapObject) object);
				} else if (object instanceof PolygonMapObject) {
					shape= buildPolygonShape((PolygonMapObject) object);
				} else if (object instanceof PolylineMapObject) {
					shape= buildChainShape((PolylineMapObject) object);
				}
				else
					continue;
				BodyDef bodyDef = new BodyDef();
				FixtureDef fixtureDef = new FixtureDef();
				fixtureDef.filter.categoryBits=(short)2;
				fixtureDef.filter.maskBits=-1;
				int connectId=-1;
				if(object.getProperties().containsKey("connectto"))
					connectId=(Integer)object.getProperties().get("connectto");
				// A "connectto" value above zero makes the body dynamic with category 32, the same
				// category as enemies. A missing value or 0 leaves it static with category 2.
				if(connectId>0){
					bodyDef.type = BodyDef.BodyType.DynamicBody;
					fixtureDef.filter.categoryBits=(short)32;
					dynamic=true;
				}
				else
					bodyDef.type = BodyDef.BodyType.StaticBody;
				body = world.createBody(bodyDef);
				fixtureDef.shape= shape;
				float sens=1;
				if(object.getProperties().containsKey("frictionMul")){
					sens=(Float)object.getProperties().get("frictionMul");
				}
				boolean onlyup=false;
				if(object.getProperties().containsKey("onlyup")){
					onlyup=(Boolean)object.getProperties().get("onlyup");
				}
				// "frictionMul" scales density, not friction; friction is always 0.3. A multiplier
				// of 2 gives 1001.
				fixtureDef.density = sens*500.5f;
				fixtureDef.isSensor = false;
				fixtureDef.restitution = 0.1f;
				fixtureDef.friction=0.3F;
				body.setFixedRotation(false);
				// "onlyup" takes precedence over the dynamic "box" tag. Other static bodies are
				// tagged "grass".
				if(onlyup)
					body.createFixture(fixtureDef).setUserData("onlyup");
				else
					if(dynamic)
						body.createFixture(fixtureDef).setUserData("box");
					else
						body.createFixture(fixtureDef).setUserData("grass");
				shape.dispose();
				// A duplicate id overwrites the earlier body in the map.
				bodiesById.put((Integer)object.getProperties().get("id"),body);
			}
		}
	}
	
	void addExtraLive(MapObject obj, int layerIndex){
		BodyDef bodyDef = new BodyDef();
		FixtureDef fixtureDef = new FixtureDef();
		bodyDef.type = BodyDef.BodyType.StaticBody;
		// The 0.32 offset equals the box half-extent, so a 64 px pickup is centred on its tile.
		float x=(Float)obj.getProperties().get("x")/100F+0.32f;
		float y=(Float)obj.getProperties().get("y")/100F+0.32f;
		
		 bodyDef.position.set(x,y); 
		 PolygonShape nextShape = new PolygonShape();
		 nextShape.setAsBox(0.32F, 0.32F);
		 fixtureDef.shape = nextShape;
		 fixtureDef.isSensor = false;
		 fixtureDef.filter.categoryBits=(short)16;
		 // The pickup only collides with fixtures whose category includes bit 8.
		 fixtureDef.filter.maskBits=(short)8;
		 Body body = world.createBody(bodyDef);
		 body.createFixture(fixtureDef).setUserData("lamp");
		 nextShape.dispose();
		 RunnerScreen.assets.queueTexture("extralive.png","extralive");
			Spawn lamp=new Spawn(body, 32, 32);
			boolean ads=true;
			// "ads" defaults to true; only then is the runner attached to the pickup.
			if(obj.getProperties().containsKey("ads"))
				ads=(Boolean)obj.getProperties().get("ads");
			if(ads){
				lamp.setRunner(runner);
			}
			collectedMagnets.add(lamp);
			layers[layerIndex].add(lamp);
			lamp.layer=(Integer)obj.getProperties().get("id");
			body.setUserData(lamp);	
	}

	void loadMap(){
		TmxMapLoader levelReader=new TmxMapLoader();
		// selectedLevel is decremented and floored at 0. The map file itself is chosen by
		// levelIndex.
		int totalLevels=runner.selectedLevel;
		if(totalLevels>0)
			totalLevels--;
		else
			totalLevels=0;
		runner.selectedLevel=totalLevels;
		try{
			levelLoader=levelReader.load("maps/space_"+ levelIndex +".tmx");
		}
		catch(Exception e){
			// On a load failure the flag fields below are left untouched.
			runner.reportError(e);
			Gdx.app.exit();
			return;
		}
		// The flags are reset before the map properties are read, so a map without them gets
		// false. bonusLevel is reset only in resetLevel.
		clampRight=false;
		canAdvance=false;
		bonusClaimed=false;
		if(levelLoader.getProperties().containsKey("fullrestart"))
			canAdvance=(Boolean)levelLoader.getProperties().get("fullrestart");
		if(levelLoader.getProperties().containsKey("ignoreafternewpoint"))
			bonusClaimed=(Boolean)levelLoader.getProperties().get("ignoreafternewpoint");
		if(levelLoader.getProperties().containsKey("enemyminus"))
			bonusLevel=(Integer)levelLoader.getProperties().get("enemyminus");
			 // "tilewidth" and "width" must be present; unboxing a missing Integer throws. 200
			 // tiles of 64 px give levelWidth 12800.
			 int tileSize=(Integer)levelLoader.getProperties().get("tilewidth");
			 this.pixelsPerTile=(float)tileSize;
			 levelWidth=((Integer)levelLoader.getProperties().get("width"))*pixelsPerTile;
			 // The previous renderer is disposed before it is replaced, so its resources are not
			 // leaked across loads.
			 if (cameraController != null) cameraController.dispose();
			 	cameraController = new OrthogonalTiledMapRenderer(levelLoader, batch);
			 	MapLayers mapLayers = levelLoader.getLayers();
			 	// The array must be sized before loadLayer, because every object loader indexes
			 	// layers by layer number.
			 	layers=new Array[mapLayers.getCount()];
			 	for (int i = 0; i < mapLayers.getCount(); i++) {
			 		MapLayer layer = mapLayers.get(i);
			 		if (layer.getName().equals("ball"))
			 			ballLayer=i;
			if (layer.getName().equals("buttonback"))
				activeBallId=i;
			 		loadLayer(i,layer);
			 	}
			 	// This must run after all layers are loaded, because balloonCount and loadedCount
			 	// are totalled during loadLayer. The StarProgress is created once and only
			 	// re-rated afterwards.
			 	if(activeTrigger==null)
			 		activeTrigger = new StarProgress(RunnerScreen.viewOffsetX+RunnerScreen.viewOffsetX/3, 803, 350.0F, 40.0F,balloonCount-bonusLevel,loadedCount);
			 	else
			 		activeTrigger.setRates(balloonCount-bonusLevel,loadedCount);
			    // decorSprites[0] (the first heart) must already exist. With cameraScale 2.1 the second rate is 0.7.
			    if (this.energyMeter == null) 
			    	this.energyMeter = new EnergyMeter(this.decorSprites[0].getX(), this.decorSprites[0].getY() - 40.0F, 260.0F, 30.0F,this.cameraScale,this.cameraScale/3.0F);
			    else
			    	this.energyMeter.setRates(this.cameraScale, this.cameraScale/3.0F);
	}
	
	void addFinishPos(MapObject obj, int layerIndex){
		float x=(Float)obj.getProperties().get("x");
		float y=(Float)obj.getProperties().get("y");
		float width=(Float)obj.getProperties().get("width");
		float height=(Float)obj.getProperties().get("height");
		// The flag height is 0.6 of the object height: 200 px gives 120, and the width is then 120
		// / 1.68 ≈ 71.4.
		float realWidth=height/2F*1.2f;
		// levelWidth is only ever shortened here, to end 246 px past the flag.
		if(x+1.23f*200f<levelWidth)
			levelWidth=x+1.23f*200f;
		FinishFlag flag=new FinishFlag(x, y, realWidth/1.68f, realWidth);
		layers[layerIndex].add(flag);
		finishList.add(flag);
		
	}

	void loadLayer(int layerIndex,MapLayer layer){
		// Every layer gets an array, even when nothing is added to it, so the loops in resetLevel
		// never meet a null entry.
		layers[layerIndex]=new Array();
		if(layer instanceof TiledMapTileLayer){
			String name=layer.getName();
			float sens=0;
			if(layer.getProperties().containsKey("dy"))
				sens=(Float)layer.getProperties().get("dy");
			boolean back=true;
			// "picturesonly" defaults to true, which skips the layer's objects.
			if(layer.getProperties().containsKey("picturesonly"))
				back=(Boolean)layer.getProperties().get("picturesonly");
			boolean toLayer=false;
			if(layer.getProperties().containsKey("fullsize"))
				toLayer=(Boolean)layer.getProperties().get("fullsize");
			// These two names always produce collision bodies. "zero" also forces dy to 0.2.
			if(name.equals("zero")||name.equals("fullsizetile")){
				back=false;
				toLayer=true;
			}
			if(toLayer){
				if(name.equals("zero"))
					sens=0.2f;
				// The offset is converted to world units: 64 px tiles with dy 0.2 give 0.128.
				createTileBodies((TiledMapTileLayer)layer,(short)2,"grass",(float)pixelsPerTile/100f*sens,false);
			}
			else{
				updateBounds((TiledMapTileLayer)layer);
				if(!back)
					if(layer.getObjects().getCount() > 0)
						loadObjects(layerIndex,layer.getObjects());
			}
		}
		else
		{	
			// Objects on "backgroundmove" become triggers rather than bodies.
			if(layer.getName().equals("backgroundmove"))
				initTriggers(layer.getObjects());
			else
				loadObjects(layerIndex,layer.getObjects());
		}
	}

	
	void addFlame(MapObject obj, int layerIndex){
		float x=(Float)obj.getProperties().get("x");
		float y=(Float)obj.getProperties().get("y");
		// Only half the object width is used, and the height comes from that width: 64 px gives 32
		// × 52. The map height is ignored.
		float width=(Float)obj.getProperties().get("width")/2f;
		float height=(Float)obj.getProperties().get("height");
		RunnerScreen.assets.queueTexture("flame.png","flame");
		RunnerScreen.assets.queueTexture("glow.png","glow");
		Flame flame=new Flame(x, y, width, width*1.625f);
		// Only an explicit false turns the flame off; a missing "on" keeps the Flame default.
		if(obj.getProperties().containsKey("on"))
			if(!(Boolean)obj.getProperties().get("on"))
				flame.toggle();
		layers[layerIndex].add(flame);
		flamesById.put((Integer)obj.getProperties().get("id"),flame);
	}
	
	void resetLevel(){
		// The first call has no world yet, so the teardown is skipped.
		if(world!=null){
			effects.clearTriggers();
			effects.reset();
			effects.clearHit();
			levelLoader.dispose();
			contactListener.dispose();
			world.dispose();
			// Assets are kept when the same level restarts and cleared only when the level
			// changes; lastLayer is updated below.
			if(lastLayer!=levelIndex)
				RunnerScreen.assets.disposeLinear();
			for(Array layer:layers){
				// Every entry in every layer is cast to EnemyBehavior, so nothing else may be
				// added to layers.
				for(EnemyBehavior s:(Iterable<EnemyBehavior>)layer)
					s.dispose();
				layer.clear();
			}
			timerLabel.setText("00:00");
			coinCount=0;
		}
		finished3=false;
		bgSprites=null;
		loadedCount=0;
		playing=false;
		// backgroundLayers and anchors must hold at least three entries.
		for(int a=0;a<3;a++){
			backgroundLayers[a].setPosition(0, 0);
			backgroundLayers[a].launch(anchors[a].anchorB.x,anchors[a].anchorB.y,0.1f);
		}
		fadeAlpha=0.5F;
		finished=false;
		lastLayer=levelIndex;
		activeBallId=-1;
		clickCount=0;
		elapsedTime=0;
		levelWidth=0;
		maxY = 0f;
		screenWidth=10280;
		bonusLevel=0;
		ballLayer=-1;
		balloonCount=0;

		collectedMagnets.clear();
		collectedCoins.clear();
		enemies.clear();
		bodyIdToBody.clear();
		entityMap.clear();
		dynamicObjects.clear();
		flamesById.clear();
		bindingsById.clear();
		anchorBodies.clear();
		checkpoints.clear();
		finishList.clear();
		jointsById.clear();
		bodiesById.clear();
		triggerById.clear();
		actionQueue.clear();
		actorsByKey.clear();
		activeIndex=-1;
		phase=0;
		playerBody=null;

		// initLevel runs last, after all per-level state has been cleared.
		initLevel();
	}
	
	void addAlienFly(MapObject obj, int layerIndex){
		BodyDef bodyDef = new BodyDef();
		FixtureDef fixtureDef = new FixtureDef();
		bodyDef.type = BodyDef.BodyType.DynamicBody;
		float x=(Float)obj.getProperties().get("x")/100F;
		float y=(Float)obj.getProperties().get("y")/100F;
		float width=(Float)obj.getProperties().get("width")/2F;
		float height=(Float)obj.getProperties().get("height")/2F;
		PolygonShape nextShape = new PolygonShape();
		// Box2D boxes take half-extents: a 96 × 64 px object gives 0.48 × 0.32.
		nextShape.setAsBox(width/100F, height/100F);
		fixtureDef.shape = nextShape;
		fixtureDef.filter.categoryBits=(short)512;
		// This enemy uses its own category, 512, and collides only with categories in mask 302.
		fixtureDef.filter.maskBits=(short)302;
		fixtureDef.density = 0.3f;
		fixtureDef.friction = 0.2f;
		fixtureDef.restitution = 0.0f;
		bodyDef.position.set(x+width/100F, y+height/100F);
		Body body = world.createBody(bodyDef);
		body.createFixture(fixtureDef).setUserData("enemy");
		body.setFixedRotation(true);
		body.setAwake(true);
		body.setGravityScale(0);
		nextShape.dispose();
		RunnerScreen.assets.queueParticleEffect("Enemy/alien_fly/alien_fly.scml","alien_fly");
		FlyingBomber enemy=new FlyingBomber(body, width, height);
		float moveY=0f,moveX=0f,duration=1f;
		// "limity" is converted to world units. Movement defaults to no offset over a duration of
		// 1.
		if(obj.getProperties().containsKey("limity"))
			enemy.dropRange=(Float)obj.getProperties().get("limity")/100F;
		if(obj.getProperties().containsKey("color"))
			enemy.animFrame=(Integer)obj.getProperties().get("color");

		if(obj.getProperties().containsKey("movex"))
			moveX=(Float)obj.getProperties().get("movex")/100F;
		if(obj.getProperties().containsKey("movey"))
			moveY=(Float)obj.getProperties().get("movey")/100F;
		if(obj.getProperties().containsKey("time"))
			duration=(Float)obj.getProperties().get("time");
		enemy.init(moveX, moveY, duration, batch);
		// The missile texture is loaded whenever "shoot" is present, even if it is false.
		if(obj.getProperties().containsKey("shoot")){
			enemy.enabled=(Boolean)obj.getProperties().get("shoot");
			RunnerScreen.assets.queueTexture("Enemy/alien_fly/missle.png","missle");
		}
		if(obj.getProperties().containsKey("haunt"))
			enemy.enraged=(Boolean)obj.getProperties().get("haunt");
		layers[layerIndex].add(enemy);
		body.setUserData(enemy);
		// Enemies share bodiesById with terrain bodies, keyed by map id.
		bodiesById.put((Integer)obj.getProperties().get("id"),body);
	}
}
