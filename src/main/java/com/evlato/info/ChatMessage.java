/*
 * Holds one chat message: its text, time, category and sequence, plus the sender's id. Status and
 * the sender's PersonInfo are filled in afterwards through setters.
 */
package com.evlato.info;

public class ChatMessage {
    
    /**
     * Stays null until setPerson is called; nothing keeps it in step with personId.
     */
    private PersonInfo person;

    /**
     * 0 until setStatus is called, for either constructor.
     */
    private int status;
    
    private long id;
    
    private String content;
    
    private long time;
    
    private long personId;

    private int category = 0;

    /**
     * A message made with the no-argument constructor keeps sequence 1 and id 0, since neither
     * field has a setter.
     */
    private long sequence = 1;

    public ChatMessage() {
    }

    /**
     * The only way to set id and sequence. status and person are left at their defaults for
     * the setters to fill.
     */
    public ChatMessage(long id, String content,
            long time, int category, long sequence, long personId) {
        this.id = id;
        this.content = content;
        this.time = time;

        // category and sequence replace their field defaults of 0 and 1 with whatever the caller
        // passes.
        this.category = category;
        this.sequence = sequence;
        this.personId = personId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public PersonInfo getPerson() {
        return person;
    }

    public void setPerson(PersonInfo person) {
        this.person = person;
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public long getSequence() {
        return sequence;
    }

}
