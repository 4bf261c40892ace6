/*
 * Classifies a difference vector by the anatomical axis it points along most strongly, working
 * this out on the first request and caching the answer. Each axis is a unit vector, so each dot
 * product equals one component of the difference vector. The largest positive component wins, and
 * when the x component wins the side is also recorded as left or right.
 */
package dfki.km.medico.srdb.gui.shared;

import javax.vecmath.Vector3f;

import org.apache.log4j.Logger;

public class SpatialDirection {

	private enum PrimaryDirection {
		ANTERIOR, POSTERIOR, SUPERIOR, INFERIOR, LATERAL
	}

	private enum SecondaryDirection {
		LEFT, RIGHT
	}

	public static Vector3f RIGHT = new Vector3f(1, 0, 0);

	public static Vector3f LEFT = new Vector3f(-1, 0, 0);

	public static Vector3f SUPERIOR = new Vector3f(0, 0, 1);

	public static Vector3f INFERIOR = new Vector3f(0, 0, -1);

	public static Vector3f ANTERIOR = new Vector3f(0, 1, 0);

	public static Vector3f POSTERIOR = new Vector3f(0, -1, 0);

	/**
	 * Null until an estimate finds a winning axis; every getter and toString treat null as the
	 * signal to run the estimate.
	 */
	private PrimaryDirection primaryDirection = null;

	/**
	 * Set only when LATERAL wins; otherwise it stays null.
	 */
	private SecondaryDirection secondaryDirection = null;

	private Vector3f differenceVector;

	private final static Logger logger = Logger.getLogger(SpatialDirection.class.getCanonicalName());

	public SpatialDirection(Vector3f differenceVector) {
		this.differenceVector = differenceVector;
	}

	/**
	 * Comparisons are strict, so on a tie the earlier axis in the order superior, inferior,
	 * anterior, posterior, left, right keeps the result: for (1, 0, 1) SUPERIOR scores 1 first and
	 * RIGHT's equal 1 does not replace it.
	 */
	private void estimateDirection() {
		// Float.MIN_VALUE is the smallest positive float, so only an axis with a positive dot
		// product can win; for (0, 0, 0) nothing wins and primaryDirection stays null.
		float maxDot = Float.MIN_VALUE;
		float currentDotProduct;

		// get primary direction
		currentDotProduct = differenceVector.dot(SUPERIOR);
		if (currentDotProduct > maxDot) {
			maxDot = currentDotProduct;
			primaryDirection = PrimaryDirection.SUPERIOR;
		}

		currentDotProduct = differenceVector.dot(INFERIOR);
		if (currentDotProduct > maxDot) {
			maxDot = currentDotProduct;
			primaryDirection = PrimaryDirection.INFERIOR;
		}

		currentDotProduct = differenceVector.dot(ANTERIOR);
		if (currentDotProduct > maxDot) {
			maxDot = currentDotProduct;
			primaryDirection = PrimaryDirection.ANTERIOR;
		}

		currentDotProduct = differenceVector.dot(POSTERIOR);
		if (currentDotProduct > maxDot) {
			maxDot = currentDotProduct;
			primaryDirection = PrimaryDirection.POSTERIOR;
		}

		// get secondary direction if lateral difference
		currentDotProduct = differenceVector.dot(LEFT);
		if (currentDotProduct > maxDot) {
			maxDot = currentDotProduct;
			primaryDirection = PrimaryDirection.LATERAL;
			secondaryDirection = SecondaryDirection.LEFT;
		}

		currentDotProduct = differenceVector.dot(RIGHT);
		if (currentDotProduct > maxDot) {
			maxDot = currentDotProduct;
			primaryDirection = PrimaryDirection.LATERAL;
			secondaryDirection = SecondaryDirection.RIGHT;
		}
		logger.debug("differenceVector=" + this.differenceVector);
	}

	/**
	 * When no axis wins, as for a zero vector, estimation reruns on every call, primaryDirection
	 * stays null and the result is NONE.
	 */
	public String toString() {
		if (primaryDirection == null) {
			estimateDirection();
		}

		if (primaryDirection == PrimaryDirection.LATERAL) {
			return PrimaryDirection.LATERAL + " " + secondaryDirection;
		} else {
			return primaryDirection == null ? "NONE" : primaryDirection.toString();
		}
	}

	public PrimaryDirection getPrimaryDirection() {
		if (primaryDirection == null) {
			estimateDirection();
		}

		return primaryDirection;
	}

	public SecondaryDirection getSecondaryDirection() {
		if (primaryDirection == null) {
			estimateDirection();
		}

		return secondaryDirection;
	}
}
