package com.linecorp.linemusic.android.io.file;

import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.Locale;

/**
 * A class represents the file parameters.
 */
public class FileParam implements DataParam {

    /**
     * File operation : Save.
     */
    public static final short OPERATION_SAVE = 0;

    /**
     * File operation : Load.
     */
    public static final short OPERATION_LOAD = 1;

    /**
     * Required : The operation on the file.
     * E.g. {@link #OPERATION_SAVE}, {@link #OPERATION_LOAD}.
     */
    public final short operation;

    /**
     * Required : The path of the file to operate, the filename included.
     */
    public final String pathFile;

    /**
     * Required for save: The object to be saved into the file.
     */
    public final Object object;

    /**
     * Optional : Move file on write.
     */
    public final boolean objectMoveOnWrite;

    /**
     * Optional : The by-path security flag passed to the store.
     */
    public final boolean objectSecByPath;

    /**
     * Constructor. It will be called by {@link FileParam.Builder#create()}.
     *
     * @param operation The operation on the file, the value can be one of {@link #OPERATION_SAVE}
     *                  , {@link #OPERATION_LOAD}
     * @param pathFile  The path of the file to operate, the filename included.
     * @param object    The object to be saved.
     */
    protected FileParam(short operation, String pathFile, Object object, boolean objectMoveOnWrite,
                        boolean objectSecByPath) {
        // No field is checked here; create passes whatever the builder holds, including a null
        // path or a null object for a save.
        this.operation = operation;
        this.pathFile = pathFile;
        this.object = object;
        this.objectMoveOnWrite = objectMoveOnWrite;
        this.objectSecByPath = objectSecByPath;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Formatting errors are swallowed, so toString returns an empty string rather than
        // throwing.
        String message = "";

        try {
            message = MessageUtils.format(Locale.US,
                    "operation({0}), pathFile({1}), object({2}), objectMoveOnWrite({3}), objectSecByPath({4})",
                    operation, pathFile, object, objectMoveOnWrite, objectSecByPath
            );

        } catch (Exception e) {
            JavaUtils.eat(e);
        }

        return message;
    }

    /**
     * The builder construct {@link FileParam}.
     */
    public static class Builder {

        private final short operation;
        private final String pathFile;

        /**
         * Optional values start empty or false and are copied as they stand into the new
         * FileParam.
         */
        private Object object = null;
        private boolean objectMoveOnWrite = false;
        private boolean objectSecByPath = false;

        /**
         * Constructor. If you want to create a {@link FileParam}, use this constructor.
         * You need to specify the operation and pathFile member of {@link FileParam}.
         * And use {@link #create()} to create {@link FileParam}.
         *
         * @param operation The operation on the file, the value can be one of
         *                  {@link FileParam#OPERATION_SAVE}, {@link FileParam#OPERATION_LOAD}
         * @param pathFile  The path of the file to operate, the filename included.
         */
        public Builder(short operation, String pathFile) {
            this.operation = operation;
            this.pathFile = pathFile;
        }

        /**
         * One of the convenience constructor provided. If you want to create a {@link FileParam}
         * based on another {@link FileParam}, use this constructor.
         *
         * @param param The template data.
         */
        public Builder(FileParam param) {
            // Only operation and pathFile are taken from the template; object and both flags start
            // from their defaults again and must be set again if needed.
            operation = param.operation;
            pathFile = param.pathFile;
        }

        /**
         * Set object.
         *
         * @param object The object to be saved
         * @return The instance of {@link Builder}.
         */
        public Builder setObject(Object object) {
            this.object = object;
            return this;
        }

        /**
         * Set object move on write.
         *
         * @param objectMoveOnWrite {@code true} indicates to move file on write
         *                          {@code false} indicates not
         * @return The instance of {@link Builder}.
         */
        public Builder setObjectMoveOnWrite(boolean objectMoveOnWrite) {
            this.objectMoveOnWrite = objectMoveOnWrite;
            return this;
        }

        /**
         * Set object security by path.
         *
         * @param objectSecByPath {@code true} indicates security by path
         *                          {@code false} indicates not
         * @return The instance of {@link Builder}.
         */
        public Builder setObjectSecByPath(boolean objectSecByPath) {
            this.objectSecByPath = objectSecByPath;
            return this;
        }

        /**
         * Create a {@link FileParam}, will later be operated via {@link FileAccess}.
         *
         * @return The newly created {@link FileParam}.
         */
        public FileParam create() {
            // Each call builds a new FileParam from the builder's current values, so one builder
            // can produce several params.
            return new FileParam(
                    operation, pathFile, object, objectMoveOnWrite, objectSecByPath
            );
        }

    }
}
