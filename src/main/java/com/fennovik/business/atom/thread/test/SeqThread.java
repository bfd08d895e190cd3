/*
 * Runnable that draws one ID from the "seq_att_id" sequence and prints it with the running
 * thread's id, so that many threads can draw from the sequence at once.
 */
package com.fennovik.business.atom.thread.test;

import com.fennovik.frame.business.atom.exchange.DataExchangeAssembly;
import com.fennovik.frame.service.trans.FrameWorkTransManager;

import org.junit.Test;

public class SeqThread implements Runnable {
	
	private DataExchangeAssembly exchange;
	
	public SeqThread(){
		
	}
	
	public SeqThread(String name, DataExchangeAssembly ex) {  
        exchange = ex;  
        // The thread starts inside the constructor, so run may begin before the caller gets the
        // object back.
        Thread t = new Thread(this, name);  
        t.start();  
    }  

    @Override
    public void run() {  
    	String seq = "seq_att_id";
    	String id = FrameWorkTransManager.getSeqId(seq, "");
		Thread ct = Thread.currentThread();
		System.out.println("thread="+ct.getId()+" id="+id);
    }  

    @Test
    public void test(){  
        for(int i=0;i<100;i++) {  
        SeqThread st = new SeqThread();
        new Thread(st).start();
        }  
    }  
}
