/*
 * Stand-in for the framework (com.xmzy.framework), written from the platform's calls to it.
 * Not the framework's own code.
 */
package com.xmzy.framework.actions;

import com.xmzy.framework.context.ActionContext;
import com.xmzy.framework.log.LogService;
import com.xmzy.framework.log.Logger;

import java.util.HashMap;

/**
 * The superclass of every action. The host makes one instance per request and calls execute:
 * verifyParameters, then (when that gave more than 0) performExecute; an exception from either
 * goes to doException and makes the result 0 (CONST_RESULT_ERROR).
 */
public abstract class ActionImp {
    public static final int CONST_RESULT_ERROR = 0;
    public static final int CONST_RESULT_SUCCESS = 1;
    public static final int CONST_RESULT_AJAX = 88;

    protected Logger logger = LogService.newInstance().getLogger(getClass().getName());

    /** Old and new values of what the action changed (handed to services and DBDYDao.insert). */
    protected HashMap<String, String> operateLog = new HashMap<String, String>();

    /** Checks the request; the action goes on only when this gives more than 0. */
    protected int verifyParameters(ActionContext ac) throws Exception {
        return 1;
    }

    protected abstract int performExecute(ActionContext ac) throws Exception;

    protected abstract void doException(ActionContext ac, Exception e);

    /** Runs the action as the host does and gives its result. */
    public int execute(ActionContext ac) {
        try {
            int result = verifyParameters(ac);
            if (result <= 0) {
                logger.debug(getClass().getName() + ": verifyParameters gave " + result);
                return result;
            }
            return performExecute(ac);
        } catch (Exception e) {
            logger.error(getClass().getName() + " failed", e);
            try {
                doException(ac, e);
            } catch (RuntimeException e2) {
                logger.error(getClass().getName() + ".doException failed", e2);
            }
            if (ac.getErrorContext() == null || ac.getErrorContext().length() == 0) {
                ac.setErrorContext(e.getMessage() != null ? e.getMessage() : e.toString());
            }
            return CONST_RESULT_ERROR;
        }
    }

    /** True for null and for anything whose text is empty. */
    protected boolean StringIsNullOrEmpty(Object s) {
        return s == null || "".equals(s.toString());
    }
}
