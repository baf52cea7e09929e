/*
 * Holds a count and five strings. Several setter names differ from the fields they fill:
 * setResourceName stores extra, setFileType stores note and setCategoryId stores last. The
 * matching getters read those same fields back, so each pair stays consistent.
 */
package ir.ralrania.app.model;

public class Record {
        /**
         * Stays 0 until setCount runs.
         */
        private int count;
        private String first;
        public void setCount(int count) {
                this.count = count;
        }

        public int getCount() {
                return count;
        }

        public void setFirst(String first) {
                this.first=first;
        }

        public String getFirst() {
                return first;
        }

        private String middle;

        public void setMiddle(String middle) {
                this.middle=middle;
        }

        public String getMiddle() {
                return middle;
        }

        private String extra;

        public void setResourceName(String extra) {
                this.extra=extra;
        }

        public String getResourceName() {
                return extra;
        }

        private String note;

        public void setFileType(String note) {
                this.note=note;
        }

        public String getFileType() {
                return note;
        }

        private String last;

        public void setCategoryId(String last) {
                this.last=last;
        }

        public String getCategoryId() {
                return last;
        }



    }
