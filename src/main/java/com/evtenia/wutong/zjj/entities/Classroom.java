/*
 * Data holder wrapping the list of students in one classroom.
 */
package com.evtenia.wutong.zjj.entities;

import java.util.List;

public class Classroom {
    public List<Student> students;
}
