package com.renreria.crash.util;

/**
 * 描述一个要读写的应用私有文件
 */
public class FileIODriver {

    private final String fileName;

    private FileIODriver(Builder builder) {
        this.fileName = builder.fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public static class Builder {

        private String fileName;

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public FileIODriver build() {
            return new FileIODriver(this);
        }
    }
}
