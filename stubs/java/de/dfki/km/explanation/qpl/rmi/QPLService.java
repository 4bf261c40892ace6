// Stand-in for de.dfki.km.explanation.qpl.rmi.QPLService, the remote Prolog reasoning server:
// an in-process tuProlog engine that holds the rule base and answers goals.
package de.dfki.km.explanation.qpl.rmi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import alice.tuprolog.InvalidTheoryException;
import alice.tuprolog.NoMoreSolutionException;
import alice.tuprolog.NoSolutionException;
import alice.tuprolog.Prolog;
import alice.tuprolog.SolveInfo;
import alice.tuprolog.Struct;
import alice.tuprolog.Theory;
import alice.tuprolog.Var;
import de.dfki.km.j2p.Solution;
import de.dfki.km.j2p.Term;

public class QPLService {

	private static final Logger logger = Logger.getLogger(QPLService.class.getCanonicalName());

	private final Prolog engine = new Prolog();

	QPLService(List<File> ruleFiles) throws RemoteException {
		for (File f : ruleFiles) {
			try {
				InputStream in = new FileInputStream(f);
				try {
					engine.addTheory(new Theory(in));
				} finally {
					in.close();
				}
			} catch (InvalidTheoryException e) {
				throw new RemoteException("invalid rule base " + f + " at line " + e.line + ": " + e.getMessage(), e);
			} catch (IOException e) {
				throw new RemoteException("cannot read rule base " + f, e);
			}
			logger.debug("loaded rule base " + f);
		}
	}

	/**
	 * Proves the goal and returns every solution in the order Prolog finds them, each with the
	 * values of the goal's named variables; an empty list when the goal fails.
	 *
	 * @throws RemoteException when proving the goal raises a Prolog error
	 */
	public synchronized List<Solution> allSolutions(Term goal) throws RemoteException {
		Set<String> varNames = new LinkedHashSet<String>();
		collectVariables(goal.toProlog(), varNames);
		List<Solution> solutions = new ArrayList<Solution>();
		SolveInfo info = engine.solve(goal.toProlog());
		try {
			while (info.isSuccess()) {
				Map<String, Term> bindings = new LinkedHashMap<String, Term>();
				for (String name : varNames) {
					bindings.put(name, new Term(info.getVarValue(name)));
				}
				solutions.add(new Solution(bindings));
				if (!info.hasOpenAlternatives()) {
					break;
				}
				info = engine.solveNext();
			}
		} catch (NoSolutionException e) {
			throw new RemoteException("no solution for " + goal, e);
		} catch (NoMoreSolutionException e) {
			throw new RemoteException("no more solutions for " + goal, e);
		}
		if (info.isHalted()) {
			throw new RemoteException("proving " + goal + " raised an error");
		}
		logger.debug(goal + ": " + solutions.size() + " solution(s)");
		return solutions;
	}

	private static void collectVariables(alice.tuprolog.Term t, Set<String> names) {
		t = t.getTerm();
		if (t instanceof Var) {
			if (!((Var) t).isAnonymous()) {
				names.add(((Var) t).getName());
			}
		} else if (t instanceof Struct) {
			Struct s = (Struct) t;
			for (int i = 0; i < s.getArity(); i++) {
				collectVariables(s.getArg(i), names);
			}
		}
	}
}
