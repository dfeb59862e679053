package com.company.trn.create

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.QueryDocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot

class CreateBusinessFindCopyListener(private val business: CreateBusiness, private val s: String?) : OnCompleteListener<QuerySnapshot> {
    override fun onComplete(task: Task<QuerySnapshot>) {
        // On failure business.idTaken is left unchanged.
        if (task.isSuccessful) {//Проверка есть ли бизнес с этим названием
            // Throws if the successful task has a null result.
            for (document: QueryDocumentSnapshot in task.result!!) {
                if (document.get("id",String::class.java) == s) {//Если id совпадает, то бизнес найден в базе
                    // 1 marks that a business with this id exists; with no match idTaken keeps its
                    // earlier value.
                    business.idTaken = 1
                    break
                }
            }
        }
    }

}
