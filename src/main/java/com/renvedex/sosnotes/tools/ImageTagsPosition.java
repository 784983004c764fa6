package com.renvedex.sosnotes.tools;

        /**
         * a Java class used to contain the tags' positions
         */
        public class ImageTagsPosition {

            // top-left
            public int tag_tl; // tag of the corner
            /**
             * Corner coordinates are floats, while width and height below are ints. Each corner
             * has its own named fields, not an array entry.
             */
            public float x_tl; // x-coordinate of the tag
            public float y_tl; // y-coordinate of the tag
    	    
            // top-right
            public int tag_tr; // tag of the corner
            public float x_tr; // x-coordinate of the tag
            public float y_tr; // y-coordinate of the tag
    	    
            // bottom-left
            public int tag_bl; // tag of the corner
            public float x_bl; // x-coordinate of the tag
            public float y_bl; // y-coordinate of the tag
    	    
            // bottom right
            public int tag_br; // tag of the corner
            public float x_br; // x-coordinate of the tag
            public float y_br; // y-coordinate of the tag

    	
            /**
             * All fields start at 0 until filled.
             */
            public int width;
            public int height;
            public int pageID;

            /**
             * Stored as short, the same type as CameraActivityState.mlastPaperCode.
             */
            public short paperClassCode;
            public short extraPaperCode;
            
        }
