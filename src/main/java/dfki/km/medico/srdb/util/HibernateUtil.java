package dfki.km.medico.srdb.util;

import org.apache.log4j.Logger;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Holds the one Hibernate {@link SessionFactory} of the platform, built from hibernate.cfg.xml on
 * the class path.
 */
public class HibernateUtil {

	private static final Logger logger = Logger.getLogger(HibernateUtil.class);

	private static SessionFactory sessionFactory;

	/**
	 * @return the session factory, built at the first call
	 */
	public static synchronized SessionFactory getSessionFactory() {
		if (sessionFactory == null) {
			try {
				sessionFactory = new Configuration().configure().buildSessionFactory();
			} catch (RuntimeException e) {
				logger.error("Could not build the Hibernate session factory", e);
				throw e;
			}
		}
		return sessionFactory;
	}
}
