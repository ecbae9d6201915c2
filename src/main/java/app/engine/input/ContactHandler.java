package app.engine.input;

import I1.n_2;

import N1.a_2;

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
import app.entity.WaterRipple;

import java.util.Map;

/**
 * Collects collision results from the physics callbacks into counters, flags and body lists that
 * callers read and clear; nothing here moves or removes bodies itself.
 */
public class ContactHandler implements a_2 {

	public Array getWaterBodies() {
		return waterBodies;
	}

	/**
	 * True while at least one counted foot contact is open; handleFootContact raises the count and
	 * reset() zeroes it.
	 */
	public boolean isOnFoot() {
		return footContacts > 0;
	}

	public boolean isTouchingGround() {
		return playerContacts > 0;
	}

	private int footContacts = 0;
	private int playerContacts = 0;

	/**
	 * The hit flag stays set until cleared here; markHit keeps only the most recent hit point.
	 */
	public void clearHit(){
		hit=false;
	}
	void markHit(n_2 hitPoint0){
		hit = true;
		hitPoint=hitPoint0;
	}
	public boolean isHit(){
		return hit;
	}

	private n_2 groundNormal = new n_2();
	private boolean hit = false;
	private n_2 hitPoint = new n_2(0,0);
	private Array waterBodies = new Array();
	private Array ammoBodies = new Array();
	private Array landingBodies = new Array();
	private Array jumpBodies = new Array();
	private Array groundBodies = new Array();
	private Array triggerEvents = new Array();

	/**
	 * Identity scan so each body is listed at most once, however many contacts report it.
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
	public ContactHandler(RunnerScreen game,Map triggerTargets ) {
		this.game = game;
		this.triggerTargets = triggerTargets;
	}

	@Override
	public void a(Contact contact, Manifold oldManifold) {
		Fixture fixtureA = contact.a();
		Fixture fixtureB = contact.b();
		// Every handler calls equals on the e() tag, so pairs with a missing fixture or tag must
		// be dropped before dispatch.
		if (fixtureA == null || fixtureB == null || fixtureA.e() == null || fixtureB.e() == null)
			return;

		n_2 contactNormal = contact.c().a();
		// The pair is tried with B first using the normal as given, then A first with
		// contactNormal.n(-1). Handlers only test the first fixture's tag. When a sensor handler
		// claims the pair, the contact is disabled and the bodies pass through.
		if (handleSensor(fixtureB, fixtureA, contactNormal)) {
			contact.setEnabled(false);
		} else if (handleSensor(fixtureA, fixtureB, contactNormal.n(-1))) {
			contact.setEnabled(false);
		}
	}


	@Override
	public void b(Contact c) {
		Fixture fixtureA = c.a();
		Fixture fixtureB = c.b();
		if (fixtureA == null || fixtureB == null || fixtureA.e() == null || fixtureB.e() == null)
			return;
		// Only the first order that a handler claims runs; the swapped order is tried only if
		// nothing matched.
		if (!handleBeginContact(fixtureB, fixtureA)) {
			handleBeginContact(fixtureA, fixtureB);
		}
	}

	boolean handleFootBegin(Fixture fixtureA, Fixture fixtureB) {
		if (fixtureA.e().equals("foot")) {
			if (fixtureB.e().equals("jump")) {
				if (jumpBodies.e(fixtureB, true)) {
					footContacts--;
					jumpBodies.n(fixtureB, true);
				}
			} else if (!fixtureB.e().equals("trigger") && !fixtureB.e().equals("water")) {				
				if (jumpBodies.e(fixtureB, true)) {
					footContacts--;
					jumpBodies.n(fixtureB, true);
				}
			}
			return true;
		}
		return false;
	}

	boolean handlePlayerBegin(Fixture fixtureA, Fixture fixtureB) {// player hits
																	// fixture
		if (fixtureA.e().equals("player")) {
			if (groundBodies.e(fixtureB, true)) {
				playerContacts--;
				groundBodies.n(fixtureB, true);
			}

			if (fixtureB.e().equals("jump")) {
				if (jumpBodies.e(fixtureB, true)) {
					jumpBodies.n(fixtureB, true);
				}
			} else if (fixtureB.e().equals("water")) {				
				waterBodies.n(fixtureA.a(), true);
				waterBodies.n(fixtureB.a(), true);
			}
			return true;
		}
		return false;
	}

	boolean handleWaterBegin(Fixture fixtureA, Fixture fixtureB) {
		if (fixtureA.e().equals("water")) {
			if (fixtureB.e().equals("grass") || fixtureB.e().equals("ground"))
				;
			else {
				waterBodies.n(fixtureA.a(), true);
				waterBodies.n(fixtureB.a(), true);
			}

			return true;
		}
		return false;
	}

	@Override
	public void c(Contact c, ContactImpulse ci) {
	}

	@Override
	public void d(Contact c) {
		Fixture fixtureA = c.a();
		Fixture fixtureB = c.b();
		if (fixtureA == null || fixtureB == null || fixtureA.e() == null || fixtureB.e() == null)
			return;
		n_2 contactNormal = c.c().a();
		// Same two-order dispatch as in a(): B first with the normal as given, then A first with
		// n(-1).
		if (!handleContact(fixtureB, fixtureA, contactNormal)) {
			handleContact(fixtureA, fixtureB, contactNormal.n(-1));
		}
	}

	/**
	 * Clears only foot state; playerContacts and groundBodies keep their values.
	 */
	public void reset() {
		footContacts = 0;
		jumpBodies.clear();
	}

	boolean handleEnemyContact(Fixture fixtureA, Fixture fixtureB, n_2 contactNormal) {
		if (fixtureA.e().equals("pila") && (fixtureB.e().equals("enemy") || fixtureB.e().equals("spider"))) {
			ammoBodies.add(fixtureB.a());
			return true;
		}

		if (fixtureA.e().equals("ammo")) {
			if (!ammoBodies.e(fixtureA.a(), true)) {
				ammoBodies.add(fixtureA.a());
			}
			if(fixtureB.e().equals("enemy")||fixtureB.e().equals("spider")){
				ammoBodies.add(fixtureB.a());
			}
			return true;
		}
		if (fixtureA.e().equals("enemy")) {
			if (fixtureB.e().equals("ammo")) {
				if (!ammoBodies.e(fixtureB.a(), true)) {
					ammoBodies.add(fixtureB.a());
				}
				ammoBodies.add(fixtureA.a());
			} else if (fixtureB.e().equals("spike")) {
				SpikeTrap spikeTrap = (SpikeTrap) fixtureB.a().p();
				if (spikeTrap.isHurting()) {
					float a = (float) Math.atan2(
							spikeTrap.getRetractVector().f(contactNormal), spikeTrap.getRetractVector().g(contactNormal));
					// Radians to degrees. For example, atan2(0.5, 0.866) ≈ 0.524 rad ≈ 30°, which
					// is inside the 60° limit.
					a *= 180 / Math.PI;
					if (Math.abs(a) < 60)
						ammoBodies.add(fixtureA.a());
				}
			} else {
				float d1 = fixtureA.a().l();
				float d2 = fixtureB.a().l();
				// Only a dynamic enemy is queued, and only when the other body's l() is more than
				// twice its own. With d1 = 1, d2 = 2.5 passes and d2 = 2 does not.
				if (fixtureA.a().o() == BodyDef.BodyType.DynamicBody && d2 > d1 * 2) {
					if (!ammoBodies.e(fixtureA.a(), true))
						ammoBodies.add(fixtureA.a());
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Each foot contact increments footContacts and adds the fixture to jumpBodies. Trigger and
	 * water fixtures are skipped so they never count as footing.
	 */
	boolean handleFootContact(Fixture fixtureA, Fixture fixtureB) {
		if (fixtureA.e().equals("foot")) {
			if (fixtureB.e().equals("jump")) {
				footContacts++;
				jumpBodies.add(fixtureB);
				if (!landingBodies.e(fixtureA.a(), true)) {
					addLanding(fixtureB.a());
					addLanding(fixtureA.a());
				}
			} else if (!fixtureB.e().equals("trigger") && !fixtureB.e().equals("water")) {				
				footContacts++;
				jumpBodies.add(fixtureB);
			}
			return true;
		}
		return false;
	}

	boolean handleBeginContact(Fixture fixtureA, Fixture fixtureB) {
		if (handleWaterBegin(fixtureA, fixtureB))
			return true;
		if (handleFootBegin(fixtureA, fixtureB))
			return true;
		if (handlePlayerBegin(fixtureA, fixtureB))
			return true;
		return false;
	}

	/**
	 * Order matters: the first handler whose tag matches returns true and the rest are skipped. A
	 * trigger first fixture is therefore never seen as water, player or ammo.
	 */
	boolean handleContact(Fixture fixtureA, Fixture fixtureB, n_2 contactNormal) {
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

	boolean handleAmmo(Fixture fixtureA, Fixture fixtureB, n_2 contactNormal) {
		// Ammo meeting a foot fixture is left to the other handlers.
		if (fixtureA.e().equals("ammo") && !fixtureB.e().equals("foot")) {
			if (fixtureB.e().equals("player"))
				markHit(contactNormal.e().n(0.8f));
			else if (fixtureB.e().equals("enemy"))
				ammoBodies.add(fixtureB.a());

			if (!ammoBodies.e(fixtureA.a(), true)) {
				ammoBodies.add(fixtureA.a());
			}

			return true;
		}
		return false;
	}

	boolean handleSensor(Fixture fixtureA, Fixture fixtureB, n_2 contactNormal) {
		if (handlePickup(fixtureA, fixtureB))
			return true;

		if (handleOnlyUp(fixtureA, fixtureB, contactNormal))
			return true;
		return false;
	}

	/**
	 * Returns true, which disables the contact, for anything touching an "onlyup" fixture. The one
	 * exception is the case below, where it returns false.
	 */
	boolean handleOnlyUp(Fixture fixtureA, Fixture fixtureB, n_2 contactNormal) {
		if (fixtureA.e() == null || !fixtureA.e().equals("onlyup")) {
			return false;
		}
		if (fixtureB.e() != null && fixtureB.e().equals("player")) {
			n_2 vel = fixtureB.a().i();
			// c is the vertical component, as InputState.setPosition stores y there. The player
			// collides only while vel.c is negative and the normal's c is not above 0.6; in every
			// other case it passes through.
			if (vel.c < 0 && !(contactNormal.c > 0.6f)) {
				return false;// collide
			}
		}
		return true;// do not collide
	}

	boolean handlePlayerContact(Fixture fixtureA, Fixture fixtureB, n_2 contactNormal) {// player
																							// hits
																							// fixture
		if (fixtureA.e().equals("player")) {
			if (fixtureB.e().equals("jump")) {
				jumpBodies.add(fixtureB);
				if (!landingBodies.e(fixtureA.a(), true)) {
					addLanding(fixtureB.a());
					addLanding(fixtureA.a());;
				}
				
			} else if (fixtureB.e().equals("water")) {				
				if (!waterBodies.e(fixtureA.a(), true)) {
					waterBodies.add(fixtureB.a());
					waterBodies.add(fixtureA.a());
				}

			} else if (fixtureB.e().equals("spike")) {
				SpikeTrap spikeTrap = (SpikeTrap) fixtureB.a().p();
				if (spikeTrap.isHurting()) {
					float a = (float) Math.atan2(
							spikeTrap.getRetractVector().f(contactNormal), spikeTrap.getRetractVector().g(contactNormal));
					a *= 180 / Math.PI;
					if (Math.abs(a) < 60)
						markHit(contactNormal);
				}
			} else if (fixtureB.e().equals("shipi") || fixtureB.e().equals("pila")) {
				markHit(contactNormal);
			} else if (fixtureB.e().equals("ammo")) {
				if (!ammoBodies.e(fixtureB.a(), true)) {				
					ammoBodies.add(fixtureB.a());
				}
				markHit(contactNormal.e().n(-0.8f));

			} else if (fixtureB.e().equals("grass") || fixtureB.e().equals("box")) {
				// Only contacts whose normal c exceeds 0.6 count as ground. groundBodies holds
				// each fixture once, so playerContacts counts distinct fixtures.
				if (contactNormal.c > 0.6f) {
					groundNormal.b = contactNormal.b;
					groundNormal.c = contactNormal.c;
					if (!groundBodies.e(fixtureB, true)) {
						playerContacts++;
						groundBodies.add(fixtureB);
					}
				}
			} else if (fixtureB.e().equals("enemy")) {
				markHit(contactNormal);
			}
			return true;
		}
		return false;
	}

	/**
	 * Claims "lamp" and "moneta" contacts and queues their bodies. Returning true makes the caller
	 * disable the contact.
	 */
	boolean handlePickup(Fixture fixtureA, Fixture fixtureB) {// player hits
																// fixture
		if (fixtureA.e().equals("player")) {
			if (fixtureB.e().equals("lamp")) {				
				ammoBodies.add(fixtureB.a());
				return true;
			} else if (fixtureB.e().equals("moneta")) {
				ammoBodies.add(fixtureB.a());
				return true;
			}
		}
		return false;
	}

	/**
	 * A negative level always queues an event. A non-negative level queues only when the other
	 * body is the one mapped to that level. triggerTargets must be non-null once such a trigger
	 * fires.
	 */
	boolean handleTrigger(Fixture fixtureA, Fixture fixtureB) {
		if (fixtureA.e().equals("trigger")) {
			if (!fixtureB.e().equals("foot") && !fixtureB.e().equals("shipi")) {
				SpawnConfig trigger = (SpawnConfig) fixtureA.a().p();
				if (trigger.level >= 0) {

					if (triggerTargets.containsKey(trigger.level)) {
						// Identity comparison with the mapped body, looked up under the boxed
						// level.
						if (fixtureB.a() == triggerTargets.get(trigger.level)) {
							triggerEvents.add(new PendingTrigger((SpawnConfig) fixtureA.a().p(), fixtureB.a()));
						}
					} else if (trigger.level == 0) {
						fixtureB.a().p();
					}
				} else {
					triggerEvents.add(new PendingTrigger((SpawnConfig) fixtureA.a().p(), fixtureB.a()));
				}
			}
			return true;
		}
		return false;
	}
	
	public static class PendingTrigger{
		PendingTrigger(SpawnConfig trigger, Body body) {
			this.trigger = trigger;
			this.body = body;
		}
		public SpawnConfig trigger;
		public Body body;
	}

	/**
	 * Adds the water body first and then the other body, the same order handlePlayerContact uses.
	 * A pair is added only if the other body is not already listed.
	 */
	boolean handleWaterContact(Fixture fixtureA, Fixture fixtureB) {
		if (fixtureA.e().equals("water")) {
			if (fixtureB.e().equals("grass") || fixtureB.e().equals("ground")|| fixtureB.e().equals("foot"));
			else {
				WaterRipple wr = (WaterRipple) fixtureA.a().p();
				if (!waterBodies.e(fixtureB.a(), true)) {
					waterBodies.add(fixtureA.a());
					waterBodies.add(fixtureB.a());
				}
			}
			return true;
		}
		return false;
	}

	
	/**
	 * Events build up across steps until the caller clears them after handling.
	 */
	public void clearTriggers(){
		triggerEvents.clear();
	}

	public Array getAmmoBodies() {
		return ammoBodies;
	}

	public Array getLandingBodies() {
		return landingBodies;
	}

	public n_2 getHitPoint() {
		return hitPoint;
	}

	public n_2 getGroundNormal() {
		return groundNormal;
	}

	public Array getTriggerEvents() {
		return triggerEvents;
	}

}
