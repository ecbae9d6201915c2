/*
 * Receives Box2D contact callbacks and turns them into state that other code polls: foot and
 * ground counters, a hit flag with a direction, and Arrays of bodies that were hit, landed on or
 * are in water, plus pending trigger events. preSolve can disable a contact for pickups and
 * one-way platforms. beginContact records new touches, and endContact undoes the foot, ground and
 * water bookkeeping. Each callback tries the fixture pair in both orders and stops at the first
 * handler that claims it, so the order of each handler chain decides which rule wins. hitBodies
 * and landingBodies are never emptied in this class, and the getters hand out the live Arrays.
 */
package app.engine.input;

import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.physics.box2d.ContactListener;

import com.raldavik.mkenin.runner.RunnerScreen;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.utils.Array;

import app.entity.SpikeTrap;
import app.entity.SpawnConfig;

import java.util.Map;

public class ContactHandler implements ContactListener {

	/**
	 * Returns the live Array, in which each water body sits next to the body that touched it;
	 * endContact removes entries again.
	 */
	public Array getWaterBodies() {
		return waterBodies;
	}

	/**
	 * True while at least one fixture other than trigger or water touches the foot;
	 * handleFootContact raises the count and handleFootEnd lowers it.
	 */
	public boolean isOnFoot() {
		return footContacts > 0;
	}

	/**
	 * Counts distinct grass or box fixtures touched from above, as filtered in
	 * handlePlayerContact.
	 */
	public boolean isTouchingGround() {
		return groundContacts > 0;
	}

	private int footContacts = 0;
	private int groundContacts = 0;

	/**
	 * The hit flag stays set until cleared here; markHit copies only the most recent hit's direction.
	 */
	public void clearHit(){
		hit=false;
	}
	void markHit(Vector2 direction){
		hit = true;
		hitDirection.set(direction);
	}
	public boolean isHit(){
		return hit;
	}

	/**
	 * Keeps the last ground normal whose y exceeded 0.6; ending the contact does not reset it.
	 */
	private Vector2 groundNormal = new Vector2();
	private boolean hit = false;
	private Vector2 hitDirection = new Vector2(0,0);
	private Array waterBodies = new Array();
	/**
	 * Bodies queued for the caller: enemies struck, ammo, pickups and bodies hurt by spikes. Some
	 * paths add without a contains check, so a body can appear more than once.
	 */
	private Array hitBodies = new Array();
	/**
	 * Filled only through addLanding, which keeps each body once.
	 */
	private Array landingBodies = new Array();
	/**
	 * Fixtures counted for the foot; handlePlayerContact also adds jump fixtures here without
	 * changing footContacts.
	 */
	private Array footFixtures = new Array();
	private Array groundFixtures = new Array();
	/**
	 * PendingTrigger entries queued by handleTrigger; they stay until clearTriggers is called.
	 */
	private Array triggerEvents = new Array();

	/**
	 * Linear identity scan, so a body is added at most once however many jump contacts begin.
	 */
	private void addLanding(Body b) {
		for (Object c : landingBodies) {
			if (c == b)
				return;
		}
		landingBodies.add(b);
	}

	RunnerScreen game;
	Map triggerTargets ;
	/**
	 * triggerTargets maps a trigger's limitContact id to the one body allowed to fire it;
	 * handleTrigger reads it with containsKey and get.
	 */
	public ContactHandler(RunnerScreen game,Map triggerTargets ) {
		this.game = game;
		this.triggerTargets = triggerTargets;
	}

	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {
		Fixture fixtureA = contact.getFixtureA();
		Fixture fixtureB = contact.getFixtureB();
		// Every handler calls equals on the getUserData() tag, so pairs with a missing fixture or tag must
		// be dropped before dispatch.
		if (fixtureA == null || fixtureB == null || fixtureA.getUserData() == null || fixtureB.getUserData() == null)
			return;

		// Box2D's normal points from fixture A to fixture B, so each handler receives a normal
		// pointing from its second argument toward its first. scl mutates this vector in place,
		// which is why the negated call comes last.
		Vector2 contactNormal = contact.getWorldManifold().getNormal();
		// The pair is tried with B first using the normal as given, then A first with
		// contactNormal.scl(-1). Handlers only test the first fixture's tag. When a sensor handler
		// claims the pair, the contact is disabled and the bodies pass through.
		if (handleSensor(fixtureB, fixtureA, contactNormal)) {
			// Disabling lasts only for the current step; preSolve runs again on the next step
			// while the fixtures still touch, so the test is repeated.
			contact.setEnabled(false);
		} else if (handleSensor(fixtureA, fixtureB, contactNormal.scl(-1))) {
			contact.setEnabled(false);
		}
	}


	@Override
	public void endContact(Contact c) {
		Fixture fixtureA = c.getFixtureA();
		Fixture fixtureB = c.getFixtureB();
		if (fixtureA == null || fixtureB == null || fixtureA.getUserData() == null || fixtureB.getUserData() == null)
			return;
		// End handlers take no normal; the A-first order is tried only when the B-first order
		// claimed nothing.
		if (!handleEndContact(fixtureB, fixtureA)) {
			handleEndContact(fixtureA, fixtureB);
		}
	}

	/**
	 * Skips the same tags as handleFootContact. footContacts drops only when the fixture is found
	 * in footFixtures, so an end with no matching begin changes nothing. Returns true for every
	 * foot pair, so endContact does not retry it in the other order.
	 */
	boolean handleFootEnd(Fixture fixtureA, Fixture fixtureB) {
		if (fixtureA.getUserData().equals("foot")) {
			if (fixtureB.getUserData().equals("jump")) {
				if (footFixtures.contains(fixtureB, true)) {
					footContacts--;
					footFixtures.removeValue(fixtureB, true);
				}
			} else if (!fixtureB.getUserData().equals("trigger") && !fixtureB.getUserData().equals("water")) {				
				if (footFixtures.contains(fixtureB, true)) {
					footContacts--;
					footFixtures.removeValue(fixtureB, true);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Ground is released whatever the other tag is, as long as the fixture was recorded. A jump
	 * fixture leaves footFixtures without touching footContacts, matching how handlePlayerContact
	 * added it.
	 */
	boolean handlePlayerEnd(Fixture fixtureA, Fixture fixtureB) {// player hits
																	// fixture
		if (fixtureA.getUserData().equals("player")) {
			if (groundFixtures.contains(fixtureB, true)) {
				groundContacts--;
				groundFixtures.removeValue(fixtureB, true);
			}

			if (fixtureB.getUserData().equals("jump")) {
				if (footFixtures.contains(fixtureB, true)) {
					footFixtures.removeValue(fixtureB, true);
				}
			} else if (fixtureB.getUserData().equals("water")) {				
				waterBodies.removeValue(fixtureA.getBody(), true);
				waterBodies.removeValue(fixtureB.getBody(), true);
			}
			return true;
		}
		return false;
	}

	/**
	 * Only grass and ground are ignored; for any other tag, the first occurrence of each of the
	 * two bodies is removed from waterBodies.
	 */
	boolean handleWaterEnd(Fixture fixtureA, Fixture fixtureB) {
		if (fixtureA.getUserData().equals("water")) {
			if (fixtureB.getUserData().equals("grass") || fixtureB.getUserData().equals("ground"))
				;
			else {
				waterBodies.removeValue(fixtureA.getBody(), true);
				waterBodies.removeValue(fixtureB.getBody(), true);
			}

			return true;
		}
		return false;
	}

	@Override
	public void postSolve(Contact c, ContactImpulse ci) {
	}

	@Override
	public void beginContact(Contact c) {
		Fixture fixtureA = c.getFixtureA();
		Fixture fixtureB = c.getFixtureB();
		if (fixtureA == null || fixtureB == null || fixtureA.getUserData() == null || fixtureB.getUserData() == null)
			return;
		Vector2 contactNormal = c.getWorldManifold().getNormal();
		// Same two-order dispatch as in preSolve(): B first with the normal as given, then A first with
		// scl(-1).
		if (!handleContact(fixtureB, fixtureA, contactNormal)) {
			handleContact(fixtureA, fixtureB, contactNormal.scl(-1));
		}
	}

	/**
	 * Clears only foot state; groundContacts and groundFixtures keep their values.
	 */
	public void reset() {
		footContacts = 0;
		footFixtures.clear();
	}

	/**
	 * Queues bodies for pila against enemy or spider, for ammo, for spikes hurting an enemy, and
	 * for a dynamic enemy struck by something more than twice as heavy. Returns true for every
	 * pair whose first tag is ammo or enemy.
	 */
	boolean handleEnemyContact(Fixture fixtureA, Fixture fixtureB, Vector2 contactNormal) {
		// A pila fixture against any other tag is not claimed and falls through to
		// handleFootContact, which also declines it.
		if (fixtureA.getUserData().equals("pila") && (fixtureB.getUserData().equals("enemy") || fixtureB.getUserData().equals("spider"))) {
			hitBodies.add(fixtureB.getBody());
			return true;
		}

		// handleAmmo runs first and claims ammo against everything except foot, so this branch
		// sees only ammo against a foot fixture and queues just the ammo body.
		if (fixtureA.getUserData().equals("ammo")) {
			if (!hitBodies.contains(fixtureA.getBody(), true)) {
				hitBodies.add(fixtureA.getBody());
			}
			if(fixtureB.getUserData().equals("enemy")||fixtureB.getUserData().equals("spider")){
				hitBodies.add(fixtureB.getBody());
			}
			return true;
		}
		if (fixtureA.getUserData().equals("enemy")) {
			if (fixtureB.getUserData().equals("ammo")) {
				if (!hitBodies.contains(fixtureB.getBody(), true)) {
					hitBodies.add(fixtureB.getBody());
				}
				hitBodies.add(fixtureA.getBody());
			} else if (fixtureB.getUserData().equals("spike")) {
				// The cast requires the spike body's user data to be a SpikeTrap.
				SpikeTrap spikeTrap = (SpikeTrap) fixtureB.getBody().getUserData();
				if (spikeTrap.isHurting()) {
					// atan2(cross, dot) is the signed angle from the spike direction to the
					// normal. With direction (0,1), a normal of (0,1) gives 0 degrees and queues
					// the enemy, while (1,0) gives cross -1 and dot 0, so -90 degrees, and does
					// not.
					float a = (float) Math.atan2(
							spikeTrap.getDirection().crs(contactNormal), spikeTrap.getDirection().dot(contactNormal));
					a *= 180 / Math.PI;
					if (Math.abs(a) < 60)
						hitBodies.add(fixtureA.getBody());
				}
			} else {
				float enemyMass = fixtureA.getBody().getMass();
				float otherMass = fixtureB.getBody().getMass();
				// Only a dynamic enemy is queued, and only when the other body's mass is more than
				// twice its own. With enemyMass = 1, otherMass = 2.5 passes and otherMass = 2 does not.
				if (fixtureA.getBody().getType() == BodyDef.BodyType.DynamicBody && otherMass > enemyMass * 2) {
					if (!hitBodies.contains(fixtureA.getBody(), true))
						hitBodies.add(fixtureA.getBody());
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Each foot contact increments footContacts and adds the fixture to footFixtures. Trigger and
	 * water fixtures are skipped so they never count as footing.
	 */
	boolean handleFootContact(Fixture fixtureA, Fixture fixtureB) {
		if (fixtureA.getUserData().equals("foot")) {
			if (fixtureB.getUserData().equals("jump")) {
				footContacts++;
				footFixtures.add(fixtureB);
				// The landing pair is queued only when the foot's body is not yet in
				// landingBodies, so repeated landings add nothing until the caller empties the
				// Array.
				if (!landingBodies.contains(fixtureA.getBody(), true)) {
					addLanding(fixtureB.getBody());
					addLanding(fixtureA.getBody());
				}
			} else if (!fixtureB.getUserData().equals("trigger") && !fixtureB.getUserData().equals("water")) {				
				footContacts++;
				footFixtures.add(fixtureB);
			}
			return true;
		}
		return false;
	}

	/**
	 * Water is checked first, so a water pair never reaches the foot or player rules.
	 */
	boolean handleEndContact(Fixture fixtureA, Fixture fixtureB) {
		if (handleWaterEnd(fixtureA, fixtureB))
			return true;
		if (handleFootEnd(fixtureA, fixtureB))
			return true;
		if (handlePlayerEnd(fixtureA, fixtureB))
			return true;
		return false;
	}

	/**
	 * Order matters: trigger and water claim their pairs before the player rules run, and
	 * handleAmmo runs before handleEnemyContact, so an ammo-first pair with an enemy is settled
	 * there.
	 */
	boolean handleContact(Fixture fixtureA, Fixture fixtureB, Vector2 contactNormal) {
		if (handleTrigger(fixtureA, fixtureB))
			return true;
		if (handleWaterContact(fixtureA, fixtureB))
			return true;
		if (handlePlayerContact(fixtureA, fixtureB, contactNormal))
			return true;
		if (handleAmmo(fixtureA, fixtureB, contactNormal))
			return true;
		if (handleEnemyContact(fixtureA, fixtureB, contactNormal))
			return true;
		if (handleFootContact(fixtureA, fixtureB))
			return true;
		return false;
	}

	/**
	 * With the normal pointing from the player toward the ammo, 0.8 times it matches the -0.8 used
	 * in handlePlayerContact, where the normal points the other way. A normal of (0,1) gives a hit
	 * direction of (0,0.8). The ammo body is queued once.
	 */
	boolean handleAmmo(Fixture fixtureA, Fixture fixtureB, Vector2 contactNormal) {
		if (fixtureA.getUserData().equals("ammo") && !fixtureB.getUserData().equals("foot")) {
			if (fixtureB.getUserData().equals("player"))
				markHit(contactNormal.cpy().scl(0.8f));
			else if (fixtureB.getUserData().equals("enemy"))
				hitBodies.add(fixtureB.getBody());

			if (!hitBodies.contains(fixtureA.getBody(), true)) {
				hitBodies.add(fixtureA.getBody());
			}

			return true;
		}
		return false;
	}

	/**
	 * Called from preSolve, where a true result disables the contact; pickups are tested before
	 * one-way platforms.
	 */
	boolean handleSensor(Fixture fixtureA, Fixture fixtureB, Vector2 contactNormal) {
		if (handlePickup(fixtureA, fixtureB))
			return true;

		if (handleOnlyUp(fixtureA, fixtureB, contactNormal))
			return true;
		return false;
	}

	/**
	 * Only the player branch can return false, so every other fixture passes through an onlyup
	 * fixture.
	 */
	boolean handleOnlyUp(Fixture fixtureA, Fixture fixtureB, Vector2 contactNormal) {
		if (fixtureA.getUserData() == null || !fixtureA.getUserData().equals("onlyup")) {
			return false;
		}
		if (fixtureB.getUserData() != null && fixtureB.getUserData().equals("player")) {
			// The normal points from the player toward the platform. Landing on it from above
			// gives y near -1 and collides, while reaching its underside from below gives y near 1
			// and passes.
			Vector2 vel = fixtureB.getBody().getLinearVelocity();
			// The player collides only while vel.y is negative and the normal's y is not above 0.6;
			// in every other case it passes through.
			if (vel.y < 0 && !(contactNormal.y > 0.6f)) {
				return false;// collide
			}
		}
		return true;// do not collide
	}

	/**
	 * Returns true for every player-first pair, so no later handler, including handleEnemyContact,
	 * sees it.
	 */
	boolean handlePlayerContact(Fixture fixtureA, Fixture fixtureB, Vector2 contactNormal) {// player
																							// hits
																							// fixture
		if (fixtureA.getUserData().equals("player")) {
			if (fixtureB.getUserData().equals("jump")) {
				footFixtures.add(fixtureB);
				if (!landingBodies.contains(fixtureA.getBody(), true)) {
					addLanding(fixtureB.getBody());
					addLanding(fixtureA.getBody());
				}
				
			} else if (fixtureB.getUserData().equals("water")) {				
				// The test looks for the player's body; when it is absent, the water body and the
				// player body are appended as a pair.
				if (!waterBodies.contains(fixtureA.getBody(), true)) {
					waterBodies.add(fixtureB.getBody());
					waterBodies.add(fixtureA.getBody());
				}

			} else if (fixtureB.getUserData().equals("spike")) {
				SpikeTrap spikeTrap = (SpikeTrap) fixtureB.getBody().getUserData();
				if (spikeTrap.isHurting()) {
					float a = (float) Math.atan2(
							spikeTrap.getDirection().crs(contactNormal), spikeTrap.getDirection().dot(contactNormal));
					a *= 180 / Math.PI;
					if (Math.abs(a) < 60)
						markHit(contactNormal);
				}
			} else if (fixtureB.getUserData().equals("shipi") || fixtureB.getUserData().equals("pila")) {
				// shipi and pila mark a hit on any contact, with no angle test.
				markHit(contactNormal);
			} else if (fixtureB.getUserData().equals("ammo")) {
				if (!hitBodies.contains(fixtureB.getBody(), true)) {				
					hitBodies.add(fixtureB.getBody());
				}
				// The hit points opposite the normal and is 0.8 as long: a normal of (1,0) gives
				// (-0.8,0).
				markHit(contactNormal.cpy().scl(-0.8f));

			} else if (fixtureB.getUserData().equals("grass") || fixtureB.getUserData().equals("box")) {
				// Only contacts whose normal's y exceeds 0.6 count as ground. groundFixtures holds
				// each fixture once, so groundContacts counts distinct fixtures.
				if (contactNormal.y > 0.6f) {
					// The normal points from the surface toward the player, so y above 0.6 means
					// the surface lies below, within about 53 degrees of vertical.
					groundNormal.x = contactNormal.x;
					groundNormal.y = contactNormal.y;
					if (!groundFixtures.contains(fixtureB, true)) {
						groundContacts++;
						groundFixtures.add(fixtureB);
					}
				}
			} else if (fixtureB.getUserData().equals("enemy")) {
				markHit(contactNormal);
			}
			return true;
		}
		return false;
	}

	/**
	 * Only lamp and moneta are claimed. Other player pairs return false, so preSolve moves on to
	 * handleOnlyUp and otherwise keeps the contact.
	 */
	boolean handlePickup(Fixture fixtureA, Fixture fixtureB) {// player hits
																// fixture
		if (fixtureA.getUserData().equals("player")) {
			if (fixtureB.getUserData().equals("lamp")) {				
				if (!hitBodies.contains(fixtureB.getBody(), true))
					hitBodies.add(fixtureB.getBody());
				return true;
			} else if (fixtureB.getUserData().equals("moneta")) {
				if (!hitBodies.contains(fixtureB.getBody(), true))
					hitBodies.add(fixtureB.getBody());
				return true;
			}
		}
		return false;
	}

	/**
	 * A negative limitContact always queues an event. A non-negative one queues only when the other
	 * body is the one mapped to that id. triggerTargets must be non-null once such a trigger
	 * fires.
	 */
	boolean handleTrigger(Fixture fixtureA, Fixture fixtureB) {
		// Returns true for every trigger pair, even when nothing is queued, so triggers never
		// reach the water, player or enemy handlers.
		if (fixtureA.getUserData().equals("trigger")) {
			if (!fixtureB.getUserData().equals("foot") && !fixtureB.getUserData().equals("shipi")) {
				SpawnConfig trigger = (SpawnConfig) fixtureA.getBody().getUserData();
				if (trigger.limitContact >= 0) {

					if (triggerTargets.containsKey(trigger.limitContact)) {
						// Identity comparison with the mapped body, looked up under the boxed
						// id.
						if (fixtureB.getBody() == triggerTargets.get(trigger.limitContact)) {
							triggerEvents.add(new PendingTrigger((SpawnConfig) fixtureA.getBody().getUserData(), fixtureB.getBody()));
						}
					}
				} else {
					// Each beginContact queues a new event, so a body that leaves and enters again
					// adds another one.
					triggerEvents.add(new PendingTrigger((SpawnConfig) fixtureA.getBody().getUserData(), fixtureB.getBody()));
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Pairs the SpawnConfig from the trigger's body with the body that entered it.
	 */
	public static class PendingTrigger{
		PendingTrigger(SpawnConfig trigger, Body body) {
			this.trigger = trigger;
			this.body = body;
		}
		public SpawnConfig trigger;
		public Body body;
	}

	/**
	 * grass, ground and foot are ignored but the pair is still claimed. Otherwise the water body
	 * and the other body are appended as a pair, unless the other body is already listed.
	 */
	boolean handleWaterContact(Fixture fixtureA, Fixture fixtureB) {
		if (fixtureA.getUserData().equals("water")) {
			if (fixtureB.getUserData().equals("grass") || fixtureB.getUserData().equals("ground")|| fixtureB.getUserData().equals("foot"));
			else {
				if (!waterBodies.contains(fixtureB.getBody(), true)) {
					waterBodies.add(fixtureA.getBody());
					waterBodies.add(fixtureB.getBody());
				}
			}
			return true;
		}
		return false;
	}

	
	/**
	 * The only place triggerEvents is emptied; without calls to it, events pile up across steps.
	 */
	public void clearTriggers(){
		triggerEvents.clear();
	}

	/**
	 * Returns the live Array; nothing in this class removes from it.
	 */
	public Array getHitBodies() {
		return hitBodies;
	}

	public Array getLandingBodies() {
		return landingBodies;
	}

	/**
	 * Returns the internal vector that markHit overwrites, not a copy.
	 */
	public Vector2 getHitDirection() {
		return hitDirection;
	}

	public Vector2 getGroundNormal() {
		return groundNormal;
	}

	public Array getTriggerEvents() {
		return triggerEvents;
	}

}
