package com.linecorp.linemusic.android.io.database.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A <code>annotation</code> used to indicate which member field is bound to a model. The key
 * can be given by <code>value</code> or <code>alias</code>.
 *
 * <p><code>for example:</code></p>
 * <pre><code>
 * \@BindModel
 * public Response response;
 * </code></pre>
 * <pre><code>
 * \@BindModel("response")
 * public Response response;
 * </code></pre>
 * <pre><code>
 * \@BindModel(alias = "responseInfo")
 * public Response response;
 * </code></pre>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindModel {

    /**
     * The value used as key.
     *
     * @return The value used as key.
     */
    String value() default "";

    /**
     * The alias used as key.
     *
     * @return The alias used as key.
     */
    String alias() default "";

}
