-- Example data for the stand-in database: two orgs of one account table, the periods of 2024, an
-- account book with a comprehensive assist field (customers), accounts, vouchers and balances, and
-- the export's two standards (xml and csv) with their data structures.

INSERT INTO bos_adminorg VALUES (100, 'HQ', '总部', 100), (200, 'BR', '分公司', 200), (300, 'D01', '财务部', 300), (301, 'D02', '销售部', 301);
INSERT INTO bd_customer VALUES (1001, 'C001', '客户甲', 1001), (1002, 'C002', '客户乙', 1002);
INSERT INTO bd_supplier VALUES (2001, 'S001', '供应商甲', 2001);
INSERT INTO bos_entityobject VALUES ('bd_customer', 'bd_customer', '客户'), ('bd_supplier', 'bd_supplier', '供应商'),
    ('bos_adminorg', 'bos_adminorg', '行政组织');

INSERT INTO bd_period VALUES
    (101, 2024, 1, 1, FALSE, '2024-01', '2024-01-01', '2024-01-31'), (102, 2024, 2, 1, FALSE, '2024-02', '2024-02-01', '2024-02-29'),
    (103, 2024, 3, 1, FALSE, '2024-03', '2024-03-01', '2024-03-31'), (104, 2024, 4, 1, FALSE, '2024-04', '2024-04-01', '2024-04-30'),
    (105, 2024, 5, 1, FALSE, '2024-05', '2024-05-01', '2024-05-31'), (106, 2024, 6, 1, FALSE, '2024-06', '2024-06-01', '2024-06-30'),
    (107, 2024, 7, 1, FALSE, '2024-07', '2024-07-01', '2024-07-31'), (108, 2024, 8, 1, FALSE, '2024-08', '2024-08-01', '2024-08-31'),
    (109, 2024, 9, 1, FALSE, '2024-09', '2024-09-01', '2024-09-30'), (110, 2024, 10, 1, FALSE, '2024-10', '2024-10-01', '2024-10-31'),
    (111, 2024, 11, 1, FALSE, '2024-11', '2024-11-01', '2024-11-30'), (112, 2024, 12, 1, FALSE, '2024-12', '2024-12-01', '2024-12-31'),
    (113, 2024, 12, 1, TRUE, '2024-12 adjust', '2024-12-31', '2024-12-31');

-- The comprehensive assist field of org 100's book is the entry's customer; org 200's book starts
-- at a period id that names no period.
INSERT INTO gl_accountbook VALUES (1, 100, 1, 1, 101, 1, 'comassist', '客户', '1', 'bd_customer', 'bd_customer'),
    (2, 200, 1, 1, 999, 1, NULL, NULL, NULL, NULL, NULL);

INSERT INTO bd_asstacttype VALUES (1, '客户', 'f0001', '1', 'bd_customer', 1, NULL), (2, '地址', 'f0002', '3', NULL, 2, NULL),
    (3, '供应商', 'f0003', '1', 'bd_supplier', 3, NULL), (4, '部门', 'f0004', '1', 'bos_adminorg', 4, NULL);

-- 1002 is renumbered 1012 from 2024-02-15; 2202 dropped its department item on 2024-02-01.
INSERT INTO bd_accountview VALUES
    (11, 11, '1001', '库存现金', '1', TRUE, FALSE, 0, 1, 1, 100, '2000-01-01', '2999-12-31'),
    (12, 12, '1122', '应收账款', '1', TRUE, TRUE, 0, 1, 1, 100, '2000-01-01', '2999-12-31'),
    (13, 13, '1002', '银行存款', '1', TRUE, FALSE, 0, 1, 1, 100, '2000-01-01', '2024-02-15'),
    (14, 13, '1012', '银行存款', '1', TRUE, FALSE, 0, 1, 1, 100, '2024-02-15', '2999-12-31'),
    (15, 15, '2202', '应付账款', '-1', TRUE, TRUE, 0, 1, 1, 100, '2000-01-01', '2024-02-01'),
    (16, 15, '2202', '应付账款', '-1', TRUE, TRUE, 0, 1, 1, 100, '2024-02-01', '2999-12-31'),
    (17, 17, '1221', '其他应收款', '1', TRUE, TRUE, 0, 1, 1, 100, '2000-01-01', '2999-12-31'),
    (18, 18, '6601', '销售费用', '1', FALSE, FALSE, 0, 1, 1, 100, '2000-01-01', '2999-12-31'),
    (19, 19, '660101', '办公费', '1', TRUE, TRUE, 18, 2, 1, 100, '2000-01-01', '2999-12-31'),
    (21, 21, '1001', '库存现金', '1', TRUE, FALSE, 0, 1, 1, 200, '2000-01-01', '2999-12-31');
INSERT INTO bd_accountview__checkitementry VALUES (1, 12, 1, 1), (2, 12, 2, 2), (3, 15, 1, 3), (4, 15, 2, 4), (5, 16, 1, 3), (6, 19, 1, 4);

INSERT INTO gl_assist_bd VALUES (1, 'f0001', 1001), (2, 'f0001', 1002), (3, 'f0003', 2001), (4, 'f0004', 300), (5, 'f0004', 301);
INSERT INTO gl_assist_txt VALUES (1, 'f0002', '北京路1号'), (2, 'f0002', '上海路2号, 3楼');

-- Voucher 2's entries have seqs 1, 3, 4; voucher 3 lies in period 105; voucher 4 is org 200's.
INSERT INTO gl_voucher VALUES (1, 'V001', '2024-01-10', 100, 1, 101, 1), (2, 'V002', '2024-02-20', 100, 1, 102, 1),
    (3, 'V003', '2024-05-08', 100, 1, 105, 1), (4, 'V101', '2024-01-12', 200, 1, 101, 1);
INSERT INTO gl_voucher__entries VALUES
    (1, 1, 1, 13, 0, 1001, '存现', 1000.00, NULL), (2, 1, 2, 11, 0, 1001, '存现', NULL, 1000.00),
    (3, 2, 1, 12, 1, 1001, '销售', 500.00, NULL), (4, 2, 3, 12, 2, 1002, '销售', 300.00, NULL),
    (5, 2, 4, 16, 3, 1002, '采购', NULL, 800.00),
    (6, 3, 1, 11, 0, 1001, '备用金', 100.00, NULL), (7, 4, 1, 21, 0, NULL, '分公司', 10.00, NULL);

-- Rows hold from period up to, not including, endperiod (999: still open).
INSERT INTO gl_balance (id, org, booktype, accounttable, account, assgrp, comassist, period, endperiod, beginlocal, debitlocal,
        creditlocal, yeardebitlocal, yearcreditlocal, endlocal) VALUES
    (1, 100, 1, 1, 11, 0, 1001, 101, 113, 5000, 0, 1000, 0, 1000, 4000),
    (2, 100, 1, 1, 13, 0, 1001, 101, 999, 0, 1000, 0, 1000, 0, 1000),
    (3, 100, 1, 1, 12, 1, 1001, 102, 999, 0, 500, 0, 500, 0, 500),
    (4, 100, 1, 1, 12, 2, 1002, 102, 999, 0, 300, 0, 300, 0, 300),
    (5, 100, 1, 1, 15, 3, 1002, 101, 102, -2000, 0, 0, 0, 0, -2000),
    (6, 100, 1, 1, 15, 3, 1002, 102, 999, -2000, 0, 800, 0, 800, -2800),
    (7, 100, 1, 1, 18, 4, 1001, 101, 999, 100, 0, 0, 0, 0, 100),
    (8, 100, 1, 1, 18, 5, 1001, 101, 999, 200, 0, 0, 0, 0, 200),
    (9, 100, 1, 1, 19, 4, 1001, 101, 999, 100, 0, 0, 0, 0, 100),
    (10, 100, 1, 1, 17, 0, 1001, 101, 999, 50, 0, 0, 0, 0, 50),
    (11, 100, 1, 1, 17, 0, 1002, 101, 999, -50, 0, 0, 0, 0, -50),
    (12, 100, 1, 1, 11, 0, 1001, 113, 999, 4000, 200, 0, 200, 1000, 4200);

INSERT INTO fea_datastructure VALUES (1, '0201', '会计科目', 'bd_accountview', 'Account', NULL),
    (2, '0203', '科目辅助核算', 'bd_accountview', 'AccountAssist', NULL), (3, '0301', '科目余额', 'gl_balance', 'Balance', NULL),
    (4, '0302', '期初余额', 'gl_balance', 'OpeningBalance', NULL), (5, '0401', '记账凭证', 'gl_voucher', 'Voucher', NULL);
INSERT INTO fea_datastructure__entries VALUES
    (101, 1, 1, '020101', 'Number', FALSE, '科目编码', '2', 'number'), (102, 1, 2, '020102', 'Name', FALSE, '科目名称', '2', 'name'),
    (103, 1, 3, '020103', 'Direction', FALSE, '余额方向', '2', 'dc'), (104, 1, 4, '020104', 'Level', FALSE, '级次', '2', 'level'),
    (105, 1, 5, '020105', 'IsLeaf', FALSE, '是否明细', '2', 'isleaf'),
    (201, 2, 1, '020301', 'AccountNumber', FALSE, '科目编码', '2', 'number'),
    (202, 2, 2, '020302', 'Seq', FALSE, '序号', '2', 'checkitementry.seq'),
    (203, 2, 3, '020303', 'ItemSource', FALSE, '核算项目来源', '2', 'checkitementry.asstactitem.valuesource.name'),
    (204, 2, 4, '020304', 'ItemName', FALSE, '核算项目名称', '2', 'checkitementry.asstactitem.name'),
    (205, 2, 5, '020305', 'ItemType', FALSE, '核算项目类型', '2', 'checkitementry.asstactitem.valuetype'),
    (301, 3, 1, '030101', 'Year', FALSE, '会计年度', '2', 'period.periodyear'),
    (302, 3, 2, '030102', 'Period', FALSE, '会计期间', '2', 'period.periodnumber'),
    (303, 3, 3, '030103', 'AccountNumber', FALSE, '科目编码', '2', 'account.number'),
    (304, 3, 4, '030104', 'Assist', TRUE, '核算维度', '2', 'assgrp.id'),
    (305, 3, 5, '030105', 'BeginDC', FALSE, '期初方向', '2', 'begindc'),
    (306, 3, 6, '030106', 'Begin', FALSE, '期初余额', '2', 'beginlocal'),
    (307, 3, 7, '030107', 'Debit', FALSE, '借方发生额', '2', 'debitlocal'),
    (308, 3, 8, '030108', 'Credit', FALSE, '贷方发生额', '2', 'creditlocal'),
    (309, 3, 9, '030109', 'EndDC', FALSE, '期末方向', '2', 'enddc'),
    (310, 3, 10, '030110', 'End', FALSE, '期末余额', '2', 'endlocal'),
    (401, 4, 1, '030201', 'Year', FALSE, '会计年度', '2', 'exportyear'),
    (402, 4, 2, '030202', 'Period', FALSE, '起始期间', '2', 'firstperiod'),
    (403, 4, 3, '030203', 'AccountNumber', FALSE, '科目编码', '2', 'account.number'),
    (404, 4, 4, '030204', 'Direction', FALSE, '余额方向', '2', 'account.dc'),
    (405, 4, 5, '030205', 'Amount', FALSE, '期初余额', '2', 'beginlocal'),
    (501, 5, 1, '040101', 'VoucherNo', FALSE, '凭证号', '2', 'billno'),
    (502, 5, 2, '040102', 'BookedDate', FALSE, '记账日期', '2', 'bookeddate'),
    (503, 5, 3, '040103', 'EntrySeq', FALSE, '分录序号', '2', 'seq'),
    (504, 5, 4, '040104', 'Summary', FALSE, '摘要', '2', 'description'),
    (505, 5, 5, '040105', 'AccountNumber', FALSE, '科目编码', '2', 'account.number'),
    (506, 5, 6, '040106', 'Assist', TRUE, '核算维度', '2', 'assgrp'),
    (507, 5, 7, '040107', 'Debit', FALSE, '借方金额', '2', 'debitlocal'),
    (508, 5, 8, '040108', 'Credit', FALSE, '贷方金额', '2', 'creditlocal'),
    (509, 5, 9, '040109', 'Currency', FALSE, '币别', '1', 'CNY'),
    (510, 5, 10, '040110', 'Memo', FALSE, '备注', NULL, NULL);
INSERT INTO fea_standard VALUES (1, 'XML', '审计数据接口 XML', 'xml'), (2, 'CSV', '审计数据接口 CSV', 'csv');
INSERT INTO fea_standard__entries VALUES (1, 1, 1, 1), (2, 1, 2, 2), (3, 1, 3, 3), (4, 1, 4, 5),
    (5, 2, 1, 1), (6, 2, 2, 2), (7, 2, 3, 4), (8, 2, 4, 5);
